/*
 * Drives FlingBehavior over a shared ScrollingLogic and ScrollHandle, with density 2 and the
 * platform ViewConfiguration. canScroll queues a wheel event's delta while the content can move.
 * animateFling drains that queue, moves the handle and reports its end velocity into stops. Tests
 * that launch the fling yield first, so on runBlocking's single thread the fling is already
 * suspended when canScroll runs.
 */
package app.steps

import android.os.Build
import android.view.ViewConfiguration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScrollingTest {
    private val density = object : ScreenDensity { override val density = 2f }
    private val config = ViewConfiguration.get(RuntimeEnvironment.getApplication())
    private val handle = ScrollHandle(0f, 1000f)
    private val logic = ScrollingLogic(handle, ScrollOrientation.Vertical)
    private val stops = ArrayList<FlingVelocity>()
    private val fling = FlingBehavior(logic, ConfigHolder(config), { stops.add(it) }, density)

    /**
     * One pointer with vertical delta y at the given uptime; in these tests negative y scrolls
     * forward from 0.
     */
    private fun wheel(y: Float, time: Long) = ScrollEvent(listOf(ScrollPointer(ScrollOffset(0f, y), time)))

    @Test
    fun canScrollQueuesScaledDeltasWhenContentCanScroll() = runBlocking {
        assertFalse(fling.canScroll(wheel(1f, 0))) // backward at 0: not queued
        assertTrue(fling.canScroll(wheel(-1f, 0)))
        // SDK_INT is a static, so this event is queued under API 26. The sum below shows it adds
        // 128 where the first event added the scale factor.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 26)
        try {
            assertTrue(fling.canScroll(wheel(-1f, 0)))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // Both queued deltas scroll with the first one.
        fling.animateFling(logic, FlingDelta(ScrollOffset(0f, 10f), 0), 0f, 0.05f)
        // The fling's own 10 plus both queued deltas, all taken by this one call.
        assertEquals(10f + config.scaledVerticalScrollFactor + 128f, handle.value, 0.01f)
        // No tracked velocity: 50 px/s from the last delta, capped by max.
        assertEquals(listOf(FlingVelocity(0f, 50f)), stops)
    }

    @Test
    fun animateFlingGoesOnWithDeltasWithinAfterAndStopsWithTrackedVelocity() = runBlocking {
        val job = launch { fling.animateFling(logic, FlingDelta(ScrollOffset(0f, 10f), 0), 200f, 1f) }
        yield()
        assertTrue(fling.canScroll(wheel(-1f, 100)))
        job.join()
        val step = config.scaledVerticalScrollFactor
        assertEquals(10f + step, handle.value, 0.01f)
        // The fling moves step pixels over the 100 ms between the two deltas, which scales to per
        // second as step × 1000 / 100.
        assertEquals(listOf(FlingVelocity(0f, step * 1000f / 100)), stops)
    }

    @Test
    fun secondFlingGetsItsOwnVelocity() = runBlocking {
        // Both flings report 1500 though the second starts 5000 ms later, so nothing tracked
        // carries over between flings.
        fling.animateFling(logic, FlingDelta(ScrollOffset(0f, 250f), 0), 0f, 1.5f)
        fling.animateFling(logic, FlingDelta(ScrollOffset(0f, 250f), 5000), 0f, 1.5f)
        assertEquals(listOf(FlingVelocity(0f, 1500f), FlingVelocity(0f, 1500f)), stops)
    }

    @Test
    fun reversedLogicMovesForwardOnAnAcceptedEvent() = runBlocking {
        val reversed = ScrollingLogic(ScrollHandle(0f, 1000f), ScrollOrientation.Vertical, reverseDirection = true)
        val fling = FlingBehavior(reversed, ConfigHolder(config), { stops.add(it) }, density)
        // The event that the normal logic refuses at 0 is accepted when the direction is reversed,
        // and it moves the state forward by one scale-factor step.
        assertTrue(fling.canScroll(wheel(1f, 0)))
        fling.animateFling(reversed, FlingDelta(ScrollOffset.Zero, 0), 0f, 1f)
        assertEquals(config.scaledVerticalScrollFactor, reversed.state.value, 0.01f)
    }

    @Test
    fun canScrollClaimsWhatTheContentCannotTakeOnlyDuringAFling() = runBlocking {
        val job = launch { fling.animateFling(logic, FlingDelta(ScrollOffset(0f, 10f), 0), 500f, 1f) }
        yield()
        assertTrue(fling.canScroll(wheel(1f, 50))) // backward from 10 is taken
        // The yield lets the running fling apply the queued step before the handle is read.
        yield()
        assertEquals(0f, handle.value, 0.01f)
        assertTrue(fling.canScroll(wheel(1f, 60))) // backward at 0: claimed by the running fling
        job.join()
        assertFalse(fling.canScroll(wheel(1f, 70)))
    }

    @Test
    fun combineOffsetsMergesAllQueued() {
        val channel = kotlinx.coroutines.channels.Channel<FlingDelta>(10)
        assertNull(FlingBehavior.combineOffsets(channel))
        channel.trySend(FlingDelta(ScrollOffset(1f, 2f), 5))
        channel.trySend(FlingDelta(ScrollOffset(3f, 4f), 9))
        // Offsets add component-wise and the result keeps the last time, 9, not 5; reading the
        // result also drains the channel.
        assertEquals(FlingDelta(ScrollOffset(4f, 6f), 9), FlingBehavior.combineOffsets(channel))
        assertTrue(channel.isEmpty)
    }

    @Test
    fun scrollActions() = runBlocking {
        val stopped = ArrayList<Pair<Long, Boolean>>()
        val logic = ScrollingLogic(ScrollHandle(5f, 10f), ScrollOrientation.Vertical) { v, f -> stopped.add(v to f) }
        val node = ScrollNode(logic)
        node.scrollByAction(3f, -2f).invoke(this)
        assertEquals(3f, logic.state.value)
        // From 3, only 7 of the requested 20 fit under 10, and that consumed offset is returned.
        assertEquals(ScrollOffset(0f, 7f), node.scrollByOffsetAction().invoke(ScrollOffset(0f, 20f)))
        // The float -4 goes in as its raw bits in the low 32 bits of a Long; applied, it takes the
        // state from 10 to 6.
        node.userInputScrollAction((-4f).toRawBits().toLong() and 0xffffffffL).invoke(this)
        assertEquals(6f, logic.state.value)
        assertEquals(ScrollPriority.UserInput, logic.priority)
        node.stopScrollAction(7L).invoke(this)
        node.flaggedStopScrollAction(8L).invoke(this)
        assertEquals(listOf(7L to false, 8L to true), stopped)
    }

    @Test
    fun densityDelegateForwardsAndReleasesOnce() = runBlocking {
        val delegate = DensityDelegate(density)
        assertEquals(6f, delegate.dpToPx(3f))
        assertNull(withTimeoutOrNull(50) { delegate.awaitRelease() })
        delegate.release()
        delegate.release()
        delegate.awaitRelease()
        assertTrue(delegate.releaseSignal.isCompleted)
    }

    @Test
    fun dragAccumulatorSumsTransformedDeltas() = runBlocking {
        val drag = DragAccumulator(0) { it * 2f }
        drag.dispatchDelta(1f)
        drag.dispatchDelta(2f)
        // Each delta is transformed before summing: 1×2 + 2×2 = 6.
        assertEquals(6f, drag.acceleratedDelta)
    }
}
