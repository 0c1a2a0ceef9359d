package app.steps;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FlowStepInvoker implements Function2 {
    public final boolean dismissible;
    public final StepAnchors anchors;
    public final SettledCallback onSettled;
    public final StepHandler handler;
    public final boolean enabled;

    /**
     * The int argument is not stored.
     */
    public FlowStepInvoker(
            boolean enabled,
            StepHandler handler,
            StepAnchors anchors,
            boolean dismissible,
            SettledCallback onSettled,
            int unused) {
        this.handler = handler;
        this.enabled = enabled;
        this.dismissible = dismissible;
        this.onSettled = onSettled;
        this.anchors = anchors;
    }

    /**
     * first must be a Composer, otherwise the cast throws. second is not used. Passes the stored fields
     * with ComposeFlags.update(1) to FlowStep.content and always returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        int flags = ComposeFlags.update(1);
        FlowStep.content(
                this.enabled,
                this.handler,
                this.anchors,
                this.dismissible,
                this.onSettled,
                composer,
                flags);
        return Unit.INSTANCE;
    }
}
