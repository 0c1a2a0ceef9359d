/*
 * Composable callback that renders one of two screens for a SyncViewModel, choosing between them
 * by a mode byte fixed at construction.
 */
package app.steps;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ModeInvoker implements Function2 {
    public final SyncViewModel model;
    public final byte mode;

    /**
     * The int argument is ignored; only the mode byte and the model are stored.
     */
    public ModeInvoker(SyncViewModel screenModel, int i, byte b) {
        this.mode = b;
        this.model = screenModel;
    }

    @Override // app.steps.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.mode;
        Unit unit = Unit.INSTANCE;
        SyncViewModel screenModel = this.model;
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        switch (b) {
            case 0:
                PrimaryScreen.content(screenModel, composer, ComposeFlags.update(439));
                return unit;
            // Any mode other than 0 falls through to the secondary screen.
            default:
                SecondaryScreen.content(screenModel, composer, ComposeFlags.update(7));
                return unit;
        }
    }
}
