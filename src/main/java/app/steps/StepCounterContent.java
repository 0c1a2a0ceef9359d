/*
 * Composable body for one keyed item inside an animated content transition. It builds or reuses
 * the item's enter and exit transform and works out whether the item is the transition's current
 * target. It then passes these, together with a body that renders the item for the screen model,
 * to EnterExitContent.animate. Each derived value is cached in the composer's remembered slots,
 * read in a fixed sequence and recomputed only when its input changes. Reordering the steps would
 * therefore pair slots with the wrong values.
 */
package app.steps;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StepCounterContent extends Lambda implements Function2 {
    public final ContentTransition $transition;
    public final Object $key;
    public final Function1 $movableContent;
    public final ContentScope $scope;
    public final ItemState $itemState;
    public final SyncViewModel $screenModel;

    public StepCounterContent(ContentTransition transition, Object obj, Function1 function1, ContentScope contentScope, ItemState itemState, SyncViewModel screenModel) {
        super(2);
        this.$transition = transition;
        this.$key = obj;
        this.$movableContent = function1;
        this.$scope = contentScope;
        this.$itemState = itemState;
        this.$screenModel = screenModel;
    }

    @Override // app.steps.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        // When the composer reports that nothing needs executing, all work is skipped and the
        // composer jumps to the group end; the two low flag bits feed that decision.
        if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            Object remembered = composer.rememberedValue();
            Function1 movableContent = this.$movableContent;
            ContentScope scope = this.$scope;
            SlotMarker empty = ComposerDefaults.EMPTY;
            // The transform is computed from the scope only once and is never refreshed afterward,
            // unlike the later slots.
            if (remembered == empty) {
                remembered = (ContentTransform) movableContent.invoke(scope);
                composer.updateRememberedValue(remembered);
            }
            ContentTransform transform = (ContentTransform) remembered;
            ContentTransition transition = this.$transition;
            TransitionSegment segment = transition.currentSegment();
            MutableValue targetState = transition.targetState;
            Object segmentTarget = segment.target();
            Object key = this.$key;
            // Tracks whether this key equals the current segment's target, so the exit spec is
            // recomputed whenever that match flips.
            boolean targetChanged = composer.changed(Intrinsics.areEqual(segmentTarget, key));
            Object exitValue = composer.rememberedValue();
            if (targetChanged || exitValue == empty) {
                // An item that is the segment's target gets ExitSpec.NONE; any other item uses the
                // exit of a freshly built transform.
                exitValue = Intrinsics.areEqual(transition.currentSegment().target(), key) ? ExitSpec.NONE : ((ContentTransform) movableContent.invoke(scope)).exit;
                composer.updateRememberedValue(exitValue);
            }
            ExitSpec exit = (ExitSpec) exitValue;
            Object flagValue = composer.rememberedValue();
            // The TargetModifier is created only once. Its isTarget state is rewritten on each
            // pass below instead of replacing the modifier.
            if (flagValue == empty) {
                flagValue = new TargetModifier(Intrinsics.areEqual(key, targetState.getValue()));
                composer.updateRememberedValue(flagValue);
            }
            TargetModifier targetModifier = (TargetModifier) flagValue;
            EnterSpec enter = transform.enter;
            boolean transformChanged = composer.changedInstance(transform);
            Object layoutValue = composer.rememberedValue();
            // The layout lambda is rebuilt only when a different transform instance appears.
            if (transformChanged || layoutValue == empty) {
                layoutValue = new ContentLayoutLambda(transform);
                composer.updateRememberedValue(layoutValue);
            }
            Function3 layoutBlock = (Function3) layoutValue;
            UiModifier modifier = LayoutModifiers.layout(EmptyModifier.INSTANCE, layoutBlock);
            boolean isTarget = Intrinsics.areEqual(key, targetState.getValue());
            // Writing the current match on every pass keeps the modifier in step with the
            // transition's target state.
            targetModifier.isTarget.setValue(isTarget);
            UiModifier contentModifier = modifier.then(targetModifier);
            boolean keyChanged = composer.changedInstance(key);
            Object visibleValue = composer.rememberedValue();
            if (keyChanged || visibleValue == empty) {
                // Visibility predicate bound to this key, cached until the key instance changes.
                visibleValue = new ValueLambda(key, (byte) 5);
                composer.updateRememberedValue(visibleValue);
            }
            Function1 visibleFor = (Function1) visibleValue;
            boolean exitChanged = composer.changed(exit);
            Object exitCheckValue = composer.rememberedValue();
            if (exitChanged || exitCheckValue == empty) {
                // Exit check bound to the current exit spec, rebuilt whenever that spec changes.
                exitCheckValue = new SpecLambda(exit, (byte) 3);
                composer.updateRememberedValue(exitCheckValue);
            }
            // The body lambda captures the item state, key, scope and screen model, so the
            // animated content renders this specific item.
            EnterExitContent.animate(transition, visibleFor, contentModifier, enter, exit, (Function2) exitCheckValue, EnterExitContent.composableLambda(-143346359, new ContentBodyLambda(this.$itemState, key, scope, this.$screenModel), composer), composer, 12582912);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
