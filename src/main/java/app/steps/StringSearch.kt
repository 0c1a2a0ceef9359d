package app.steps

/** String searches, handed on to Kotlin's standard library. */
object StringSearch {
    /** [defaults] is the mask of defaulted arguments: with 2 set, [startIndex] is 0. */
    @JvmStatic
    fun indexOf(text: CharSequence, char: Char, startIndex: Int, defaults: Int): Int =
        text.indexOf(char, if (defaults and 2 != 0) 0 else startIndex)

    @JvmStatic
    fun indexOf(text: CharSequence, string: String, startIndex: Int, ignoreCase: Boolean): Int =
        text.indexOf(string, startIndex, ignoreCase)
}
