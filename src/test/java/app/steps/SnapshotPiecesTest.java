/*
 * Checks two small state holders. TimedIntValue's withTime copies the value under a new time,
 * while copyFrom takes only the value and keeps its own time. SubcomposeSlots has three slot
 * holders that point back to it with tags 2, 0 and 1, and its requireState throws until a state is
 * set.
 */
package app.steps;

import static org.junit.Assert.*;

import org.junit.Test;

public class SnapshotPiecesTest {
    @Test
    public void timedIntValueCopiesAndMoves() {
        TimedIntValue record = new TimedIntValue(3, 10L);
        TimedIntValue later = (TimedIntValue) record.withTime(20L);
        assertEquals(3, later.value);
        assertEquals(20L, later.time);
        record.copyFrom(new TimedIntValue(7, 30L));
        assertEquals(7, record.value);
        assertEquals(10L, record.time);
    }

    @Test
    public void subcomposeSlotsRequireAttachedState() {
        SubcomposeSlots slots = new SubcomposeSlots(new SlotOwner());
        SlotHolder[] holders = {slots.primarySlots, slots.reusableSlots, slots.precomposeSlots};
        for (int i = 0; i < 3; i++) {
            assertSame(slots, holders[i].slots);
            assertEquals(new byte[] {2, 0, 1}[i], holders[i].tag);
        }
        IllegalStateException e = assertThrows(IllegalStateException.class, slots::requireState);
        assertEquals("SubcomposeLayoutState is not attached to SubcomposeLayout", e.getMessage());
        slots.state = new SlotsState();
        assertSame(slots.state, slots.requireState());
    }
}
