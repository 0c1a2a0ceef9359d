/*
 * Drives SyncToggleHandler, invoked with the previous and next SyncState, over a SyncController
 * whose parts are wired by hand. Turning active tells the change callback and requests a view. It
 * also takes the provided subscription handle, notifies the parent's observers and swaps in a new
 * attachment slot. Turning inactive undoes each of these. Calls made while detached, or with the
 * active flag unchanged, do nothing.
 */
package app.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;

public class SyncToggleHandlerTest {
    @Test
    public void turningActiveAndInactiveTellsEachPart() {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined());
        List<Boolean> changes = new ArrayList<>();
        Attachment attachment = new Attachment();
        SyncController controller = new SyncController(scope, changes::add, attachment);
        SyncController parent = new SyncController(scope, null, null);
        List<SyncController> told = new ArrayList<>();
        // The parent's default-key observer collects each controller it is told about, once per
        // change.
        parent.observers.put(SyncHelpers.defaultKey, c -> {
            told.add(c);
            return Unit.INSTANCE;
        });
        controller.parent = parent;
        controller.session = new Session(controller);
        SubscriptionHandle handle = new SubscriptionHandle();
        controller.provided = handle;
        AttachmentSlot previous = new AttachmentSlot();
        controller.slot = previous;
        SyncToggleHandler handler = new SyncToggleHandler(2, controller, SyncController.class,
                "onStateChange", "onStateChange(Lapp/steps/SyncState;Lapp/steps/SyncState;)V", 0);
        SyncState off = new SyncState(false);
        SyncState on = new SyncState(true);

        // Detached, or activity unchanged: nothing happens.
        handler.invoke(off, on);
        // The first invoke ran while detached; after attaching, on to on still does nothing.
        controller.attached = true;
        handler.invoke(on, on);
        assertTrue(changes.isEmpty());
        assertFalse(controller.stale);

        handler.invoke(off, on);
        assertEquals(List.of(true), changes);
        assertEquals(1, controller.viewRequests);
        assertSame(handle, controller.handle);
        assertEquals(1, handle.holders);
        assertEquals(List.of(controller), told);
        assertTrue(controller.stale);
        AttachmentSlot slot = controller.slot;
        // The slot present before activation is wrapped and recorded first, followed by the new
        // slot.
        assertSame(previous, ((SlotWrapper) attachment.interactions.get(0)).slot);
        assertEquals(List.of(attachment.interactions.get(0), slot), attachment.interactions);

        handler.invoke(on, off);
        assertEquals(List.of(true, false), changes);
        assertNull(controller.handle);
        // Deactivation drops the handle, so its holder count returns to 0, and the slot that was
        // active until then is wrapped as the third interaction.
        assertEquals(0, handle.holders);
        assertEquals(2, told.size());
        assertNull(controller.slot);
        assertSame(slot, ((SlotWrapper) attachment.interactions.get(2)).slot);
    }
}
