package app.steps

import com.santhoshveer.stepslife.R

/** The storage screen: the storage in use, erase with its confirmation, and back. */
object SecondaryScreen {
    @JvmStatic
    fun content(model: SyncViewModel, composer: Composer, flags: Int) {
        val state = model.state.value
        val app = model.application
        Dialogs.text(app.getString(R.string.storage_in_use, state.storageDescription()), composer)
        if (state.confirmingErase) {
            ConfirmDialogAction(state, 0).invoke(composer, flags)
            Dialogs.button(app.getString(R.string.confirm), composer) { model.erase() }
            Dialogs.button(app.getString(R.string.cancel), composer) { model.askErase(false) }
        } else {
            Dialogs.button(app.getString(R.string.erase), composer) { model.askErase(true) }
            Dialogs.button(app.getString(R.string.back), composer) { model.openScreen(0) }
        }
    }
}
