package app.steps

import com.santhoshveer.stepslife.R

/** Home: the selected day, its total, the last message, and the controls. */
object PrimaryScreen {
    @JvmStatic
    fun content(model: SyncViewModel, composer: Composer, flags: Int) {
        val state = model.state.value
        val app = model.application
        ConfirmDialogAction(state, 1).invoke(composer, flags)
        Dialogs.text(Formatter.formatSteps(state.selectedDay.totalSteps), composer)
        state.message?.let { Dialogs.text(it, composer) }
        Dialogs.button(app.getString(R.string.sync), composer) { model.sync() }
        val other = if (state.showingYesterday) R.string.today else R.string.yesterday
        Dialogs.button(app.getString(other), composer) { model.showDay(!state.showingYesterday) }
        Dialogs.button(app.getString(R.string.storage), composer) { model.openScreen(1) }
    }
}
