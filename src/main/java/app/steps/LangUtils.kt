package app.steps

/** The language helpers that the Java files call, handed on to Kotlin's standard library. */
object LangUtils {
    @JvmStatic
    fun <T> listOf(elements: Array<out T>): List<T> = elements.toList()

    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second
}
