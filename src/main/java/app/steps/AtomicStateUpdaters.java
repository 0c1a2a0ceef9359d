package app.steps;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicStateUpdaters extends AbstractFutureState {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;

    public AtomicStateUpdaters(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater4, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater5) {
        this.threadUpdater = atomicReferenceFieldUpdater;
        this.nextUpdater = atomicReferenceFieldUpdater2;
        this.waitersUpdater = atomicReferenceFieldUpdater3;
        this.listenersUpdater = atomicReferenceFieldUpdater4;
        this.stateUpdater = atomicReferenceFieldUpdater5;
    }

    @Override
    public final void setNext(WaiterNode asyncState, WaiterNode howMuch) {
        this.nextUpdater.lazySet(asyncState, howMuch);
    }

    @Override
    public final void setThread(WaiterNode aSignalState, Thread maybeSignaled) {
        this.threadUpdater.lazySet(aSignalState, maybeSignaled);
    }

    @Override
    public final boolean casListeners(AsyncState asyncState, ListenerNode currentWaiters, ListenerNode newWaiters) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.listenersUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(asyncState, currentWaiters, newWaiters)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(asyncState) == currentWaiters);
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
        ListenerNode unmarked = ListenerNode.TOMBSTONE;
        ListenerNode currentWaiters = (ListenerNode)this.listenersUpdater.getAndSet(asyncState, unmarked);
        return currentWaiters;
    }

    @Override
    public final WaiterNode getAndClearWaiters(AsyncState asyncState) {
        WaiterNode first = WaiterNode.TOMBSTONE;
        WaiterNode currentWaiters = (WaiterNode)this.waitersUpdater.getAndSet(asyncState, first);
        return currentWaiters;
    }
}
