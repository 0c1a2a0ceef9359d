/*
 * Runs one sync attempt and reflects it in the view model's state flow and in user messages. It
 * first checks availability and permissions, returning early with an error message if either
 * fails. Otherwise it raises isSyncing, calls the repository and pads the wait to a minimum
 * visible time. It then maps the SyncResult to state changes and a message, and clears isSyncing
 * in a finally block.
 */
package app.steps

import android.os.SystemClock
import com.santhoshveer.stepslife.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

class SyncAction(
    private val viewModel: SyncViewModel,
) {
    suspend operator fun invoke() {
        val repository = viewModel.repository
        val state = viewModel.state
        val app = viewModel.application
        val availability = repository.checkAvailability()
        // An unavailable service marks the state disconnected and returns before isSyncing is ever
        // set.
        if (availability != SyncAvailability.AVAILABLE) {
            state.update {
                it.copy(
                    availability = availability,
                    isConnected = false,
                    isRequestingPermissions = false,
                )
            }
            viewModel.showMessage(app.getString(R.string.sync_not_available), isError = true)
            return
        }
        // Availability has already passed at this point, so it is recorded as AVAILABLE while the
        // connection flag is cleared.
        if (!repository.hasPermissions()) {
            state.update {
                it.copy(
                    availability = SyncAvailability.AVAILABLE,
                    isConnected = false,
                    isRequestingPermissions = false,
                )
            }
            viewModel.showMessage(
                app.getString(R.string.sync_permission_needed),
                isError = true,
            )
            return
        }
        // errorMessage is cleared up front so an old error is not shown during the new attempt.
        state.update { it.copy(isSyncing = true, errorMessage = null) }
        try {
            val syncStartedAt = SystemClock.elapsedRealtime()
            val result = repository.sync()
            val elapsed =
                SystemClock.elapsedRealtime() - syncStartedAt
            // Keep the syncing state visible for a minimum amount of time.
            val remainingMinimumDuration = MINIMUM_VISIBLE_SYNC_DURATION_MS - elapsed
            // For example, a sync taking 200 ms waits 550 ms more, while one taking 900 ms gives a
            // negative remainder and no delay.
            if (remainingMinimumDuration > 0) {
                delay(remainingMinimumDuration)
            }
            when (result) {
                is SyncResult.Success -> {
                    // applySuccess reports whether the result was saved, along with its sync time;
                    // only a saved result marks the state connected and increments syncCount,
                    // otherwise the failure message is shown.
                    val (saved, syncedAt) = viewModel.applySuccess(result)
                    if (saved) {
                        state.update {
                            it.copy(
                                availability = SyncAvailability.AVAILABLE,
                                isConnected = true,
                                needsReconnect = false,
                                isRequestingPermissions = false,
                                lastSyncedCount = result.count,
                                lastSyncedAt = syncedAt,
                                syncCount = it.syncCount + 1,
                            )
                        }
                        viewModel.showMessage(app.getString(R.string.sync_success), isError = false)
                    } else {
                        viewModel.showMessage(app.getString(R.string.sync_failed), isError = true)
                    }
                }

                SyncResult.PermissionDenied -> {
                    state.update { it.copy(isConnected = false, isRequestingPermissions = false) }
                    viewModel.showMessage(
                        app.getString(R.string.sync_permission_needed),
                        isError = true,
                    )
                }

                SyncResult.Unavailable -> {
                    // An Unavailable result resets the view model instead of editing single
                    // fields.
                    viewModel.reset()
                    viewModel.showMessage(
                        app.getString(R.string.sync_not_available),
                        isError = true,
                    )
                }

                // Failed changes no state here; only isSyncing is cleared afterwards.
                SyncResult.Failed ->
                    viewModel.showMessage(app.getString(R.string.sync_failed), isError = true)
            }
        } finally {
            // Running in finally, this clears isSyncing even when sync throws or the coroutine is
            // cancelled during the delay, so the syncing indicator cannot stay on.
            state.update { it.copy(isSyncing = false) }
        }
    }

    private companion object {
        const val MINIMUM_VISIBLE_SYNC_DURATION_MS = 750L
    }
}
