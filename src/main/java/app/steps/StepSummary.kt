package app.steps

data class StepSummary(
    @JvmField val today: DayRecord,
    @JvmField val yesterday: DayRecord,
    @JvmField val updatedAtEpochMs: Long,
)

/** One local day: [date] as yyyy-MM-dd, [label] as "dd MMM", 24 hourly counts. */
data class DayRecord(
    @JvmField val date: String,
    @JvmField val label: String,
    @JvmField val totalSteps: Long,
    @JvmField val hourlySteps: List<Long>,
)
