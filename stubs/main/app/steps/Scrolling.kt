/*
 * Stand-in for the UI toolkit's scrolling (the toolkit is not rebuilt): a scroll logic that moves
 * a bounded scroll position along one axis, the wheel fling's base, and the values they pass.
 */
package app.steps

import kotlin.math.abs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

data class ScrollOffset(val x: Float, val y: Float) {
    /** Unpacks the raw float bits of x from the high half and of y from the low half. */
    constructor(packed: Long) : this(Float.fromBits((packed shr 32).toInt()), Float.fromBits(packed.toInt()))

    operator fun plus(other: ScrollOffset) = ScrollOffset(x + other.x, y + other.y)

    companion object {
        val Zero = ScrollOffset(0f, 0f)
    }
}

enum class ScrollOrientation { Horizontal, Vertical }

enum class ScrollPriority { Default, UserInput }

/** A scroll position between 0 and [max]. */
class ScrollHandle(var value: Float, val max: Float) {
    val canScrollForward get() = value < max
    val canScrollBackward get() = value > 0f

    /** Moves by as much of [delta] as the bounds allow and returns the part used. */
    fun consume(delta: Float): Float {
        val next = (value + delta).coerceIn(0f, max)
        val used = next - value
        value = next
        return used
    }
}

class ScrollScope(val logic: ScrollingLogic) {
    fun scrollBy(offset: Long): ScrollOffset = logic.performScroll(this, ScrollOffset(offset), 1)
}

class ScrollingLogic(
    val state: ScrollHandle,
    val orientation: ScrollOrientation,
    val reverseDirection: Boolean = false,
    /** Called with the packed velocity and the flag once scrolling stopped. */
    val onStopped: suspend (Long, Boolean) -> Unit = { _, _ -> },
) {
    val outerScope = ScrollScope(this)
    private val mutex = Mutex()

    /** Priority of the scroll running now, or of the last one. */
    var priority: ScrollPriority? = null
        private set

    fun reverseIfNeeded(value: Float) = if (reverseDirection) -value else value

    fun reverseIfNeeded(offset: ScrollOffset) =
        if (reverseDirection) ScrollOffset(-offset.x, -offset.y) else offset

    fun toOffset(value: Float) =
        if (orientation == ScrollOrientation.Horizontal) ScrollOffset(value, 0f) else ScrollOffset(0f, value)

    fun toFloat(offset: ScrollOffset) = if (orientation == ScrollOrientation.Horizontal) offset.x else offset.y

    fun axisValue(offset: ScrollOffset) = toFloat(offset)

    /** True while a scroll runs. */
    val isScrolling get() = mutex.isLocked

    /**
     * Scrolls [state] by the axis part of [offset], turned into the state's direction, and returns
     * the offset consumed, turned back.
     */
    fun performScroll(scope: ScrollScope, offset: ScrollOffset, source: Int): ScrollOffset =
        reverseIfNeeded(toOffset(state.consume(toFloat(reverseIfNeeded(offset)))))

    /** Runs [block] alone, one scroll at a time. */
    suspend fun scroll(priority: ScrollPriority, block: suspend ScrollScope.() -> Unit) =
        mutex.withLock {
            this.priority = priority
            outerScope.block()
        }
}

class ScrollNode(val scrollLogic: ScrollingLogic)

suspend fun scrollByOffset(logic: ScrollingLogic, offset: ScrollOffset): ScrollOffset {
    var consumed = ScrollOffset.Zero
    logic.scroll(ScrollPriority.Default) { consumed = logic.performScroll(this, offset, 1) }
    return consumed
}

class ScrollPointer(val scrollDelta: ScrollOffset, val time: Long)

class ScrollEvent(val pointers: List<ScrollPointer>)

/** Holds the platform view configuration. */
class ConfigHolder(val value: Any?)

interface ScreenDensity {
    val density: Float

    fun dpToPx(dp: Float): Float = dp * density
}

typealias FlingDensity = ScreenDensity

typealias AnimatedFloat = suspend (Float) -> Float

typealias CompletionSignal = CompletableDeferred<Unit?>

fun CompletionSignal(): CompletionSignal = CompletableDeferred()

data class FlingDelta(val delta: ScrollOffset, val time: Long) {
    fun combine(other: FlingDelta) = FlingDelta(delta + other.delta, other.time)
}

data class FlingVelocity(val x: Float, val y: Float) {
    companion object {
        val Zero = FlingVelocity(0f, 0f)
    }
}

/** Tracks one axis from deltas and their times (ms). */
class VelocityTracker1D {
    private val points = ArrayList<Pair<Long, Float>>()

    fun addDataPoint(delta: Float, time: Long) {
        points.add(time to delta)
        // Points more than 100 ms older than the newest one take no part.
        points.removeAll { time - it.first > 100L }
    }

    /** Distance moved after the first point over the time span, in px/s, capped by [max]. */
    fun calculateVelocity(max: Float): Float {
        val span = if (points.isEmpty()) 0L else points.last().first - points.first().first
        if (span <= 0L) return 0f
        val moved = points.drop(1).sumOf { it.second.toDouble() }.toFloat()
        return (moved * 1000f / span).coerceIn(-max, max)
    }
}

class VelocityTrackers {
    val x = VelocityTracker1D()
    val y = VelocityTracker1D()
}

abstract class FlingBase(
    val scrollingLogic: ScrollingLogic,
    val onStop: suspend (FlingVelocity) -> Unit,
    val density: FlingDensity,
) {
    val velocityTrackers = VelocityTrackers()

    /** Events the content cannot take are claimed while a scroll runs, else left to others. */
    val defaultResult get() = scrollingLogic.isScrolling

    /** Less than half a pixel is not scrolled. */
    fun isNegligible(delta: Float) = abs(delta) < 0.5f

    /** This stand-in animates nothing, so the state is just its starting value. */
    fun scrollAnimationState(value: Float) = value

    suspend fun userScroll(block: suspend ScrollScope.() -> Unit) =
        scrollingLogic.scroll(ScrollPriority.UserInput, block)
}
