/*
 * Turns mouse-wheel scroll events into scrolling along one axis that ends in a fling. canScroll
 * scales each event's wheel delta and checks whether the scrollable state can move that way. It
 * queues accepted deltas on an unbounded channel. animateFling takes a first delta, drains and
 * merges whatever is queued, scrolls it, and keeps scrolling each further delta that arrives
 * within the wait window. It then hands a final velocity to onStop. The channel is the only state
 * the two paths share, and the velocity trackers record every delta taken from it.
 */
package app.steps

import android.os.Build
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull

class FlingBehavior(
    scrollingLogic: ScrollingLogic,
    private val viewConfig: ConfigHolder,
    onStop: suspend (FlingVelocity) -> Unit,
    density: FlingDensity,
) : FlingBase(scrollingLogic, onStop, density) {

    lateinit var scrollHandle: ScrollHandle

    // Wheel deltas that have been accepted but not yet scrolled.
    private val flingChannel = Channel<FlingDelta>(Channel.UNLIMITED)

    /**
     * Applies one axis delta through the scroll scope: the delta is reversed if needed and turned
     * into an offset before scrolling, and the consumed offset is reversed back so the returned
     * value is in the caller's direction.
     */
    fun ScrollScope.convertDelta(delta: Float): Float {
        val logic = scrollingLogic
        val offset = logic.toOffset(logic.reverseIfNeeded(delta))
        val scopeLogic = this.logic
        // 1 is the scroll source passed on to the scrolling logic.
        val consumed = scopeLogic.performScroll(scopeLogic.outerScope, offset, 1)
        return logic.toFloat(logic.reverseIfNeeded(consumed))
    }

    /**
     * Scrolls vec plus any deltas already queued as one step, keeps going while new deltas arrive
     * within after milliseconds, and finally calls onStop with a velocity; a negative after ends
     * the loop right after the first scroll.
     */
    suspend fun animateFling(
        logic: ScrollingLogic,
        vec: FlingDelta,
        after: Float,
        max: Float
    ) {
        var current = vec
        velocityTrackers.x.addDataPoint(vec.delta.x, vec.time)
        velocityTrackers.y.addDataPoint(vec.delta.y, vec.time)
        // Merging what is already queued turns a burst of wheel events into a single scroll
        // instead of one scroll per event.
        val pending = combineOffsets(flingChannel)
        if (pending != null) {
            velocityTrackers.x.addDataPoint(pending.delta.x, pending.time)
            velocityTrackers.y.addDataPoint(pending.delta.y, pending.time)
            current = current.combine(pending)
        }
        var delta = logic.toFloat(logic.reverseIfNeeded(current.delta))
        // A negligible first delta ends the call without scrolling and without calling onStop.
        if (isNegligible(delta)) {
            return
        }
        var animationState = scrollAnimationState(0f)

        // Waits up to [timeout] ms for the next wheel delta and makes it the new target.
        suspend fun waitNext(timeout: Long): Boolean {
            if (timeout < 0L) {
                return false
            }
            val next = withTimeoutOrNull(timeout) { flingChannel.receive() } ?: return false
            current = current.copy(delta = next.delta, time = next.time)
            delta = logic.axisValue(logic.reverseIfNeeded(next.delta))
            animationState = scrollAnimationState(0f)
            velocityTrackers.x.addDataPoint(next.delta.x, next.time)
            velocityTrackers.y.addDataPoint(next.delta.y, next.time)
            return !isNegligible(delta)
        }

        // The do-while scrolls the current delta before waiting, so at least one scroll happens;
        // the loop stops on timeout, a negative wait or a negligible new delta, and in that last
        // case the unscrolled delta still feeds the fallback velocity.
        userScroll {
            do {
                convertDelta(delta)
            } while (waitNext(after.toLong()))
        }

        var velocity = FlingVelocity(
            velocityTrackers.x.calculateVelocity(Float.MAX_VALUE),
            velocityTrackers.y.calculateVelocity(Float.MAX_VALUE),
        )
        if (velocity == FlingVelocity.Zero) {
            // No tracked velocity: derive one from the last delta, capped by [max].
            val speed = min(abs(delta) / 100f, max)
            // For example, delta 250 with max 5 gives speed 2.5 and an axis velocity of 2500, with
            // the sign of the delta after reversal; a zero delta has sign 0 and yields
            // FlingVelocity.Zero.
            val axisVelocity = logic.reverseIfNeeded(sign(delta)) * speed * 1000f
            velocity = if (axisVelocity == 0f) {
                FlingVelocity.Zero
            } else if (logic.orientation == ScrollOrientation.Horizontal) {
                FlingVelocity(axisVelocity, 0f)
            } else {
                FlingVelocity(0f, axisVelocity)
            }
        }
        onStop(velocity)
    }

    /**
     * Returns true when the wheel delta was queued for animateFling, or defaultResult when the
     * axis delta is zero or the state has no room to move that way.
     */
    fun canScroll(event: ScrollEvent): Boolean {
        val config = viewConfig.value as ViewConfiguration
        val sdk = Build.VERSION.SDK_INT
        // Above SDK O the platform's scaled scroll factors are used, otherwise each wheel unit
        // counts as 64 dp; both factors are negated, so a positive wheel unit becomes a negative
        // scroll delta before reversal.
        val sy = -(if (sdk > Build.VERSION_CODES.O) config.scaledVerticalScrollFactor else density.dpToPx(64f))
        val sx = -(if (sdk > Build.VERSION_CODES.O) config.scaledHorizontalScrollFactor else density.dpToPx(64f))
        // The scroll deltas of all pointers are summed into one offset.
        val total = event.pointers.fold(ScrollOffset.Zero) { sum, pointer -> sum + pointer.scrollDelta }
        val wheelDelta = ScrollOffset(total.x * sx, total.y * sy)
        val logic = scrollingLogic
        val axisDelta = logic.axisValue(logic.reverseIfNeeded(wheelDelta))
        var canScroll = false
        if (axisDelta != 0f) {
            val state = logic.state
            // A positive axis delta needs room forward, a negative one room backward.
            canScroll = if (axisDelta > 0f) state.canScrollForward else state.canScrollBackward
        }

        if (canScroll) {
            val flingDelta = FlingDelta(
                delta = wheelDelta,
                time = event.pointers.last().time
            )
            // With an unlimited channel, trySend fails only once the channel is closed.
            return flingChannel.trySend(flingDelta).isSuccess
        }
        return defaultResult
    }

    companion object {
        // Drains all deltas currently queued in [channel] and merges them into one.
        fun combineOffsets(channel: Channel<FlingDelta>): FlingDelta? {
            // The iterator stops as soon as tryReceive finds nothing, so only deltas queued at
            // call time are taken and the call never suspends; an empty channel gives null, and
            // queued a, b, c give a.combine(b).combine(c).
            val receiveNext = { channel.tryReceive().getOrNull() }
            val queued = iterator {
                while (true) {
                    yield(receiveNext() ?: break)
                }
            }
            var vec: FlingDelta? = null
            for (next in queued) {
                val v = vec
                val combined: FlingDelta = if (v == null) {
                    next
                } else {
                    v.combine(next)
                }
                vec = combined
            }
            return vec
        }
    }
}
