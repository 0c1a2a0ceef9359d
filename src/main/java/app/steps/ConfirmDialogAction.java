/*
 * Composable lambda that draws one of two dialog texts from a shared UiState, chosen by the mode
 * byte fixed at construction. Both branches first ask the composer whether this group must run.
 * When it need not, they skip to the group end so recomposition keeps the earlier output.
 */
package app.steps;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConfirmDialogAction implements Function2 {
    public final byte mode;
    public final UiState state;

    // Mode 0 renders the erase confirmation text, any other mode the current day label.
    @Override
    public final Object invoke(Object a, Object b) {
        Unit u = Unit.INSTANCE;
        UiState uiState = this.state;
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) a;
                int flags = (Integer) b;
                // shouldExecute receives the low flag bit and whether the two low bits are other
                // than 2; when it returns false the group is skipped instead of rebuilt.
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    String storage = uiState.storageDescription();
                    StepSummary records = uiState.recentDays;
                    DayRecord today = records.today;
                    // The message lists the storage description, then the step totals of today and
                    // yesterday from recentDays, each formatted and shown with its day label.
                    String message = "This will permanently erase your cached 2-day step records and reset app preferences:\n\n\u2022 Local Storage: "
                            + storage + "\n\u2022 Today (" + today.label + "): " + Formatter.formatSteps(today.totalSteps)
                            + " steps\n\u2022 Yesterday (" + records.yesterday.label + "): "
                            + Formatter.formatSteps(records.yesterday.totalSteps)
                            + " steps\n\nYour Google Health Connect history is not affected. You can re-sync anytime.";
                    Dialogs.render(message, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return u;
            }
            default: {
                Composer composer = (Composer) a;
                int flags = (Integer) b;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    boolean showingYesterday = uiState.showingYesterday;
                    String label = uiState.selectedDay.label;
                    // For example, with showingYesterday true and label Mon the text is Yesterday
                    // • Mon; with it false the text is Today • Mon.
                    String text = showingYesterday ? "Yesterday \u2022 " + label : "Today \u2022 " + label;
                    DialogStyle style = ((ThemeState) composer.consume(ThemeKey.LOCAL)).style;
                    // The long value and the dialog style are read from composition locals, not
                    // from UiState, and are passed straight to Dialogs.render.
                    long value = ((StepCount) composer.consume(StepCountKey.LOCAL)).value;
                    Dialogs.render(text, Dimens.padding(EmptyModifier.INSTANCE, 10.0f, 3.0f), value, 0L, null, 0L, 0L, 0, false, 1, 0, style, composer, 48, 24576, 114680);
                } else {
                    composer.skipToGroupEnd();
                }
                return u;
            }
        }
    }

    public ConfirmDialogAction(UiState a, byte b) {
        this.mode = b;
        this.state = a;
    }
}
