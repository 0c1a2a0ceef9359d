package app.steps

sealed class SyncResult {
    class Success(val summary: StepSummary) : SyncResult() {
        /** Steps read for both days together. */
        val count: Long
            get() = summary.today.totalSteps + summary.yesterday.totalSteps
    }

    object PermissionDenied : SyncResult()

    object Unavailable : SyncResult()

    object Failed : SyncResult()
}
