/*
 * Stand-in for the UI toolkit's animated content: a transition switches between keyed items,
 * each composed into a view of its own, the content coming in and the content going out side by
 * side while it runs. The stand-in renders views, so a change plays out in one step: its first
 * composition shows its end, the next frame settles it and drops the content gone out.
 */
package app.steps

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class MutableValue<T>(var value: T)

class ContentTransition(initial: Any?) {
    @JvmField
    val targetState = MutableValue(initial)
    private var currentState = initial

    fun currentSegment() = TransitionSegment(currentState, targetState.value)

    /** Composes [item] for the target's key and for each key still going out. */
    fun compose(composer: Composer, items: ItemState, item: (Any?) -> Function2<Composer, Int, Any?>) {
        composer.compose { c, flags ->
            if (targetState.value !in items.keys) items.keys.add(targetState.value)
            items.shown.clear()
            for (key in items.keys.toList()) item(key).invoke(c, flags)
            items.keys.retainAll(items.shown)
        }
        if (currentState != targetState.value) {
            composer.root.post {
                currentState = targetState.value
                compose(composer, items, item)
            }
        }
    }
}

class TransitionSegment(private val initial: Any?, private val target: Any?) {
    fun initial() = initial

    fun target() = target
}

/** The keys whose items are composed, and those whose content was composed last time. */
class ItemState {
    val keys = ArrayList<Any?>()
    val shown = HashSet<Any?>()
}

/** What a transform is chosen in. */
class ContentScope

class ContentTransform(
    @JvmField val enter: EnterSpec,
    @JvmField val exit: ExitSpec,
    @JvmField val targetContentZIndex: Float = 0f,
)

/** How content comes in: in one step it is in at once, so this stand-in keeps nothing. */
class EnterSpec

/** How content goes out: it fades to [alpha]. */
class ExitSpec(@JvmField val alpha: Float) {
    companion object {
        /** No exit: the content goes as it is. */
        @JvmField
        val NONE = ExitSpec(1f)
    }
}

/** Marks the item of the transition's target: its view is selected. */
class TargetModifier(isTarget: Boolean) : UiModifier {
    @JvmField
    val isTarget = MutableValue(isTarget)

    override fun applyTo(view: View) {
        view.isSelected = isTarget.value
    }
}

object LayoutModifiers {
    /** A link that lays the view out through [block], given the width and height it is offered. */
    @JvmStatic
    fun layout(modifier: UiModifier, block: (View, Int, Int) -> Unit): UiModifier = modifier.then(object : UiModifier {
        override fun applyTo(view: View) = block(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })
}

/** Lays an item out at the size offered, at its transform's z. */
class ContentLayoutLambda(private val transform: ContentTransform) : (View, Int, Int) -> Unit {
    override fun invoke(view: View, width: Int, height: Int) {
        view.layoutParams = ViewGroup.LayoutParams(width, height)
        view.z = transform.targetContentZIndex
    }
}

/** An item's content: the screen of its key. */
class ContentBodyLambda(
    private val items: ItemState,
    private val key: Any?,
    scope: ContentScope,
    private val model: SyncViewModel,
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, flags: Int): Any? {
        items.shown.add(key)
        return ModeInvoker(model, 0, (key as Int).toByte()).invoke(composer, flags)
    }
}

/**
 * A two-argument lambda. Only mode 3 is called, the exit check: an item is dropped once hidden at
 * both ends of the segment, or at once when going out with no exit ([spec] is NONE).
 */
class SpecLambda(private val spec: Any?, mode: Byte) : (Any?, Any?) -> Any? {
    override fun invoke(shownBefore: Any?, shownAfter: Any?): Any? =
        shownAfter == false && (shownBefore == false || spec === ExitSpec.NONE)
}

object EnterExitContent {
    /** This stand-in recomposes every group, so the content needs no wrapping. */
    @JvmStatic
    fun composableLambda(key: Int, content: Function2<Composer, Int, Any?>, composer: Composer) = content

    /**
     * Composes [content] into a view of its own, unless [shouldDispose] drops it: given whether
     * [visible] holds for the segment's initial and target states, content going out is shown
     * at the end of its [exit].
     */
    @JvmStatic
    fun animate(
        transition: ContentTransition,
        visible: (Any?) -> Any?,
        modifier: UiModifier,
        enter: EnterSpec,
        exit: ExitSpec,
        shouldDispose: (Any?, Any?) -> Any?,
        content: Function2<Composer, Int, Any?>,
        composer: Composer,
        flags: Int,
    ) {
        val segment = transition.currentSegment()
        val shownBefore = visible(segment.initial()) == true
        val shownAfter = visible(segment.target()) == true
        if (shouldDispose(shownBefore, shownAfter) == true) return
        val view = LinearLayout(composer.root.context)
        view.orientation = LinearLayout.VERTICAL
        view.alpha = if (shownAfter) 1f else exit.alpha
        modifier.applyTo(view)
        composer.group(view) { content.invoke(composer, flags) }
    }
}
