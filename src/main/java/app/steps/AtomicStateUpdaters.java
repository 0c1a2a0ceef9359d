/*
 * Performs atomic updates on the links of waiter nodes and on the state, waiters and listeners
 * fields of an AsyncState, each through a field updater supplied at construction. The three
 * compare-and-set methods retry while the field still holds the expected value, and return false
 * once another thread has changed it. The two getAndClear methods swap in a tombstone node. The
 * caller thus takes the whole list in one step, and any later compare-and-set that expects a live
 * list head fails.
 */
package app.steps;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicStateUpdaters extends AbstractFutureState {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;

    /**
     * Arguments bind in the order thread, next, waiters, listeners, state, which is not the field
     * declaration order, so the second updater must target the next link.
     */
    public AtomicStateUpdaters(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater4, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater5) {
        this.threadUpdater = atomicReferenceFieldUpdater;
        this.nextUpdater = atomicReferenceFieldUpdater2;
        this.waitersUpdater = atomicReferenceFieldUpdater3;
        this.listenersUpdater = atomicReferenceFieldUpdater4;
        this.stateUpdater = atomicReferenceFieldUpdater5;
    }

    @Override
    public final void setNext(WaiterNode waiter, WaiterNode next) {
        // lazySet gives an ordered store without a full fence; other threads are sure to see it
        // only after a later volatile write or compare-and-set publishes the node.
        this.nextUpdater.lazySet(waiter, next);
    }

    @Override
    public final void setThread(WaiterNode waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }

    @Override
    public final boolean casListeners(AsyncState asyncState, ListenerNode currentListeners, ListenerNode newListeners) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.listenersUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(asyncState, currentListeners, newListeners)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(asyncState) == currentListeners);
        return false;
    }

    @Override
    public final boolean casState(AsyncState asyncState, Object expected, Object newValue) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.stateUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(asyncState, expected, newValue)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(asyncState) == expected);
        return false;
    }

    @Override
    public final boolean casWaiters(AsyncState asyncState, WaiterNode currentWaiters, WaiterNode newWaiters) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.waitersUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(asyncState, currentWaiters, newWaiters)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(asyncState) == currentWaiters);
        return false;
    }

    @Override
    public final ListenerNode getAndClearListeners(AsyncState asyncState) {
        return (ListenerNode) this.listenersUpdater.getAndSet(asyncState, ListenerNode.TOMBSTONE);
    }

    @Override
    public final WaiterNode getAndClearWaiters(AsyncState asyncState) {
        return (WaiterNode) this.waitersUpdater.getAndSet(asyncState, WaiterNode.TOMBSTONE);
    }
}
