package app.steps

/**
 * Passes each dispatched delta through [tabWidthPx] and keeps the running sum of the results.
 */
class DragAccumulator(
    val floorIndex: Int,
    val tabWidthPx: AnimatedFloat,
) {
    /**
     * Running sum of transformed deltas, never reset here.
     */
    var acceleratedDelta = 0f
    suspend fun dispatchDelta(delta: Float) {
        val width = tabWidthPx.invoke(delta)
        acceleratedDelta += width
    }
}
