package app.steps

import java.util.Locale

data class UiState(
    @JvmField val recentDays: StepSummary,
    @JvmField val showingYesterday: Boolean = false,
    val storageBytes: Long = 0L,
    /** 0 for Home, 1 for the storage screen. */
    val screen: Int = 0,
    val confirmingErase: Boolean = false,
    val message: String? = null,
    val errorMessage: String? = null,
    val availability: SyncAvailability? = null,
    val isConnected: Boolean = false,
    val isRequestingPermissions: Boolean = false,
    val needsReconnect: Boolean = false,
    val isSyncing: Boolean = false,
    val lastSyncedCount: Long = 0L,
    val lastSyncedAt: Long = 0L,
    val syncCount: Int = 0,
) {
    @JvmField
    val selectedDay: DayRecord = if (showingYesterday) recentDays.yesterday else recentDays.today

    fun storageDescription(): String = when {
        storageBytes < 1024L -> "$storageBytes B"
        storageBytes < 1024L * 1024L -> String.format(Locale.US, "%.1f KB", storageBytes / 1024.0)
        else -> String.format(Locale.US, "%.1f MB", storageBytes / (1024.0 * 1024.0))
    }
}
