package app.steps

import java.util.regex.Pattern

class TextRegex(pattern: String) {
    @JvmField
    val e: Pattern = Pattern.compile(pattern)
}
