package app.steps;

import app.steps.ba1;
import app.steps.e00;
import app.steps.io;
import app.steps.nh0;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FlowStepInvoker implements Function2 {
    public final boolean dismissible;
    public final nh0 anchors;
    public final ba1 onSettled;
    public final e00 handler;
    public final boolean enabled;

    /**
     * The parameter names do not match the fields they fill. The assignments below define the
     * mapping, and textAlign is not stored.
     */
    public FlowStepInvoker(
            boolean changedFromDefault,
            e00 onChangeDefault,
            nh0 anchorForSaving,
            boolean enableContextMenu,
            ba1 onBack,
            int textAlign) {
        this.handler = onChangeDefault;
        this.enabled = changedFromDefault;
        this.dismissible = enableContextMenu;
        this.onSettled = onBack;
        this.anchors = anchorForSaving;
    }

    /**
     * first must be a Composer, otherwise the cast throws. second is not used. Passes the stored fields
     * with ComposeFlags.update(1) to io.f and always returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object first, Object second) {
        Composer gpuAccelerationToggleButton = (Composer) first;
        int flags = ComposeFlags.update(1);
        io.f(
                this.enabled,
                this.handler,
                this.anchors,
                this.dismissible,
                this.onSettled,
                gpuAccelerationToggleButton,
                flags);
        return Unit.INSTANCE;
    }
}
