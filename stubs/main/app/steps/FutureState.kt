/*
 * Stand-ins for the futures runtime's state holder (not rebuilt): a future's state with its
 * waiters and listeners, and the atomic operations on them that AtomicStateUpdaters implements.
 */
package app.steps

abstract class AbstractFutureState {
    abstract fun setThread(waiter: WaiterNode, thread: Thread?)

    abstract fun setNext(waiter: WaiterNode, next: WaiterNode?)

    abstract fun casWaiters(state: AsyncState, expect: WaiterNode?, update: WaiterNode?): Boolean

    abstract fun casListeners(state: AsyncState, expect: ListenerNode?, update: ListenerNode?): Boolean

    /** Swaps in TOMBSTONE and returns the waiters that were there. */
    abstract fun getAndClearWaiters(state: AsyncState): WaiterNode?

    /** Swaps in TOMBSTONE and returns the listeners that were there. */
    abstract fun getAndClearListeners(state: AsyncState): ListenerNode?

    abstract fun casState(state: AsyncState, expect: Any?, update: Any?): Boolean
}

/** A future's result (value), its waiting threads and its listeners. */
class AsyncState {
    @Volatile @JvmField var value: Any? = null
    @Volatile @JvmField var waiters: WaiterNode? = null
    @Volatile @JvmField var listeners: ListenerNode? = null
}

/** One waiting thread in a stack of waiters. */
class WaiterNode {
    @Volatile @JvmField var thread: Thread? = null
    @Volatile @JvmField var next: WaiterNode? = null

    companion object {
        /** Marks a stack that was cleared. */
        @JvmField val TOMBSTONE = WaiterNode()
    }
}

class ListenerNode {
    companion object {
        /** Marks a list that was cleared. */
        @JvmField val TOMBSTONE = ListenerNode()
    }
}
