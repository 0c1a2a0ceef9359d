package app.steps

import java.util.Locale

object Formatter {
    /** Groups thousands, as in 12,345. */
    @JvmStatic
    fun formatSteps(steps: Long): String = String.format(Locale.US, "%,d", steps)
}
