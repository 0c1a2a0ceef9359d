package app.steps

/**
 * Forwards all density conversions to [delegate] and lets callers wait until [release] is called.
 */
class DensityDelegate(val delegate: ScreenDensity) : ScreenDensity by delegate {
    val releaseSignal = CompletionSignal()

    fun release() {
        // Completes only once, and later calls do nothing.
        if (releaseSignal.isActive) {
            releaseSignal.complete(null)
        }
    }

    suspend fun awaitRelease() {
        releaseSignal.await()
    }
}
