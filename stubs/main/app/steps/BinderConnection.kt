/*
 * Stand-in for the IPC client's connection to a bound service (not rebuilt): it is told when the
 * service fails.
 */
package app.steps

fun interface BinderConnection {
    fun onFailure(error: Throwable)
}
