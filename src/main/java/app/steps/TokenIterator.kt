package app.steps

/** The lines of a stored text, each one key=value entry. */
class TokenIterator(text: String) : Iterator<String> by text.lineSequence().iterator()
