/*
 * Stand-ins for the UI toolkit's focus pieces that SyncToggleHandler drives (the toolkit is not
 * rebuilt): a controller node with its scope, subscription handle, session and attachment, and
 * the helpers that launch, observe, dispatch and invalidate for it.
 */
package app.steps

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** A controller's state; only whether it is active matters here. */
class SyncState(val isActive: Boolean)

fun interface BooleanConsumer {
    fun invoke(value: Boolean)
}

/** A node that turns active and inactive. */
class SyncController(
    private val scope: CoroutineScope,
    @JvmField val onChange: BooleanConsumer?,
    @JvmField val attachment: Attachment?,
) {
    @JvmField var attached = false
    @JvmField var session: Session? = null
    @JvmField var handle: SubscriptionHandle? = null
    @JvmField var slot: AttachmentSlot? = null

    /** The handle that the controller's surroundings offer; SyncBlock reads it. */
    @JvmField var provided: SubscriptionHandle? = null

    /** The node above this one, and the observers this node holds by key. */
    @JvmField var parent: SyncController? = null
    @JvmField val observers = HashMap<StoreCompanion, Function1<SyncController, Unit>>()

    /** Set when what the controller exposes must be read again. */
    @JvmField var stale = false

    /** How many times the controller asked to be brought into view. */
    @JvmField var viewRequests = 0

    fun coroutineScope(): CoroutineScope = scope

    fun emitSlot(attachment: Attachment, interaction: Any) {
        attachment.emit(interaction)
    }
}

/** Where a controller is placed; attached while its node is. */
class Session(private val node: SyncController) {
    fun node(): SyncController = node
}

/** Counts its holders: acquire adds one, release takes one away. */
class SubscriptionHandle {
    @JvmField var holders = 0

    fun acquire() {
        holders++
    }

    fun release() {
        holders--
    }
}

/** Receives the interactions a controller emits, in order. */
class Attachment {
    @JvmField val interactions = ArrayList<Any>()

    fun emit(interaction: Any) {
        interactions.add(interaction)
    }
}

/** Opened when a controller turns active. */
class AttachmentSlot

/** Closes the slot it wraps. */
class SlotWrapper(@JvmField val slot: AttachmentSlot)

object SyncHelpers {
    /** The key that dispatches go to: a StoreCompanion mode that is no companion. */
    @JvmField val defaultKey = StoreCompanion(0.toByte())
}

object LaunchUtil {
    /** Launches block in scope; bit 1 of mask takes the empty context instead of context. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Function2<CoroutineScope, Continuation<Unit>, Any?>, mask: Int): Job {
        @Suppress("UNCHECKED_CAST")
        return scope.launch(if (mask and 1 != 0) EmptyCoroutineContext else context!!, block = block as suspend CoroutineScope.() -> Unit)
    }
}

/** The job a controller launches; mode 1 asks for the controller to be brought into view. */
class SyncJob(private val controller: SyncController, completion: Continuation<*>?, private val mode: Byte) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        when (mode.toInt()) {
            1 -> controller.viewRequests++
            else -> throw IllegalStateException("No job for mode $mode")
        }
        return Unit
    }
}

/** A block run under observation; mode 5 reads the handle the controller is offered into ref. */
class SyncBlock(private val ref: Ref.ObjectRef<Any?>, private val controller: SyncController, private val mode: Byte) : Function0<Unit> {
    override fun invoke() {
        when (mode.toInt()) {
            5 -> ref.element = controller.provided
            else -> throw IllegalStateException("No block for mode $mode")
        }
    }
}

object SyncManager {
    /** Runs block; the stand-in has no state whose reads could be observed. */
    @JvmStatic
    fun observe(controller: SyncController, block: Function0<Unit>) {
        block.invoke()
    }

    /** Tells controller to the nearest node above it that observes key. */
    @JvmStatic
    fun dispatch(controller: SyncController, key: StoreCompanion) {
        var node = controller.parent
        while (node != null) {
            val observer = node.observers[key]
            if (observer != null) return observer.invoke(controller)
            node = node.parent
        }
    }
}

object Notifications {
    @JvmStatic
    fun invalidate(controller: SyncController) {
        controller.stale = true
    }
}
