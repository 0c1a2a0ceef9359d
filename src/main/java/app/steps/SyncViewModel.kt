package app.steps

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The screens' state; runs syncs and keeps the synced days in the encrypted store. */
class SyncViewModel(
    val application: Application,
    val repository: StepsRepository,
    private val storage: StorageUsageCalculator,
    private val scope: CoroutineScope,
) {
    val state = MutableStateFlow(storedState())

    private fun storedState() = UiState(
        recentDays = StorageUsageCalculator.readStepState(storage),
        storageBytes = storage.getTotalDataSize(),
    )

    fun sync() {
        scope.launch { SyncAction(this@SyncViewModel)() }
    }

    fun showMessage(text: String, isError: Boolean) {
        state.update { it.copy(message = text, errorMessage = if (isError) text else null) }
    }

    /** Stores both days; returns whether they were saved, and the time of the sync. */
    fun applySuccess(result: SyncResult.Success): Pair<Boolean, Long> {
        val summary = result.summary
        val text = "synced=${summary.updatedAtEpochMs}\n" +
            "today=${StoreCompanion.formatDay(summary.today)}\n" +
            "yesterday=${StoreCompanion.formatDay(summary.yesterday)}"
        val saved = storage.fileStore.writeText(STEPS_FILE, text)
        if (saved) {
            state.update { it.copy(recentDays = summary, storageBytes = storage.getTotalDataSize()) }
        }
        return saved to summary.updatedAtEpochMs
    }

    /** Back to what the store holds, on Home. */
    fun reset() {
        state.value = storedState()
    }

    fun showDay(yesterday: Boolean) = state.update { it.copy(showingYesterday = yesterday) }

    fun openScreen(screen: Int) =
        state.update { it.copy(screen = screen, confirmingErase = false, storageBytes = storage.getTotalDataSize()) }

    fun askErase(asking: Boolean) = state.update { it.copy(confirmingErase = asking) }

    /** Wipes the key and every stored file, then shows Home with nothing synced. */
    fun erase() {
        val fileStore = storage.fileStore
        synchronized(fileStore.lock) { fileStore.resetVault() }
        storage.clearStoredFiles()
        reset()
    }

    private companion object {
        const val STEPS_FILE = "stepslife_steps.enc"
    }
}
