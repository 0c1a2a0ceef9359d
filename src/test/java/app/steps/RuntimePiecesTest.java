package app.steps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;
import kotlinx.coroutines.flow.FlowCollector;
import org.junit.Test;

public class RuntimePiecesTest {
    @Test
    public void intRangeIteratorStepsToTheEndThenFails() {
        List<Object> seen = new ArrayList<>();
        IntRangeIterator it = new IntRangeIterator(1, 5, 2);
        while (it.hasNext()) {
            seen.add(it.next());
        }
        assertEquals(List.of(1, 3, 5), seen);
        assertThrows(NoSuchElementException.class, it::next);
        assertFalse(new IntRangeIterator(5, 1, 1).hasNext());
    }

    @Test
    public void atomicStateUpdatersSwapStateWaitersAndListeners() {
        AtomicStateUpdaters updaters = new AtomicStateUpdaters(
                AtomicReferenceFieldUpdater.newUpdater(WaiterNode.class, Thread.class, "thread"),
                AtomicReferenceFieldUpdater.newUpdater(WaiterNode.class, WaiterNode.class, "next"),
                AtomicReferenceFieldUpdater.newUpdater(AsyncState.class, WaiterNode.class, "waiters"),
                AtomicReferenceFieldUpdater.newUpdater(AsyncState.class, ListenerNode.class, "listeners"),
                AtomicReferenceFieldUpdater.newUpdater(AsyncState.class, Object.class, "value"));
        AsyncState state = new AsyncState();
        assertTrue(updaters.casState(state, null, "done"));
        assertFalse(updaters.casState(state, null, "other"));
        assertEquals("done", state.value);

        WaiterNode waiter = new WaiterNode();
        WaiterNode next = new WaiterNode();
        updaters.setThread(waiter, Thread.currentThread());
        updaters.setNext(waiter, next);
        assertSame(Thread.currentThread(), waiter.thread);
        assertSame(next, waiter.next);
        assertTrue(updaters.casWaiters(state, null, waiter));
        assertSame(waiter, updaters.getAndClearWaiters(state));
        assertSame(WaiterNode.TOMBSTONE, state.waiters);

        ListenerNode listener = new ListenerNode();
        assertTrue(updaters.casListeners(state, null, listener));
        assertFalse(updaters.casListeners(state, null, listener));
        assertSame(listener, updaters.getAndClearListeners(state));
        assertSame(ListenerNode.TOMBSTONE, state.listeners);
    }

    @Test
    public void emitReferenceEmitsIntoTheCollector() {
        List<Object> emitted = new ArrayList<>();
        FlowCollector<Object> collector = (value, continuation) -> {
            emitted.add(value);
            return Unit.INSTANCE;
        };
        assertSame(Unit.INSTANCE, EmitFunctionReference.emitter.invoke(collector, "step", null));
        assertEquals(List.of("step"), emitted);
    }

    @Test
    public void dataTypeIdPairRequestRoundTripsOnTheWire() {
        DataTypeIdPairRequest request = DataTypeIdPairRequest.newBuilder()
                .setDataTypeIdPair(new DataTypeIdPair("Steps", "a1")).build();
        byte[] bytes = request.toByteArray();
        assertArrayEquals(new byte[] {0x0a, 11, 0x0a, 5, 'S', 't', 'e', 'p', 's', 0x12, 2, 'a', '1'}, bytes);
        assertEquals(request, DataTypeIdPairRequest.parseFrom(bytes));

        assertParseFails(Arrays.copyOf(bytes, 12), InvalidProtocolException.truncatedMessage());
        assertParseFails(new byte[] {0x0a, -1, -1, -1, -1, 0x0f}, InvalidProtocolException.negativeEmbeddedSize());
        assertParseFails(new byte[] {0x0a, 3, 0x0a, 1, -1}, InvalidProtocolException.invalidUtf8());
    }

    private static void assertParseFails(byte[] bytes, InvalidProtocolException expected) {
        Exception e = assertThrows(InvalidProtocolException.class, () -> DataTypeIdPairRequest.parseFrom(bytes));
        assertEquals(expected.getMessage(), e.getMessage());
    }

    @Test
    public void binderDeathIsReportedToTheConnection() {
        List<Throwable> failures = new ArrayList<>();
        new BinderDeathListener(failures::add).binderDied();
        assertTrue(failures.get(0) instanceof RemoteException);
        assertEquals("Binder died", failures.get(0).getMessage());
    }
}
