/*
 * Stand-ins for smaller pieces of the UI toolkit: snapshot records, modifier nodes, the slots of
 * a SubcomposeSlots and the flow step element with its arguments, kept as plain as their callers
 * allow.
 */
package app.steps

/** A value as of a snapshot [time]. */
abstract class SnapshotRecord(@JvmField val time: Long) {
    abstract fun copyFrom(record: SnapshotRecord)

    abstract fun withTime(time: Long): SnapshotRecord
}

open class ModifierNodeBase

open class DelegateNode : ModifierNodeBase()

/** The owner of a SubcomposeSlots. */
class SlotOwner

/** A state attached to a SubcomposeSlots. */
class SlotsState

/** A slot holder of [slots], told apart by [tag]. */
class SlotHolder(@JvmField val slots: SubcomposeSlots, @JvmField val tag: Byte)

class StepHandler

class StepAnchors

class SettledCallback

object FlowStep {
    /** The arguments of the last call to [content], in order. */
    @JvmField
    var lastCall: List<Any?> = emptyList()

    /** A toolkit element whose body is not rebuilt here: it keeps what it was called with. */
    @JvmStatic
    fun content(enabled: Boolean, handler: StepHandler, anchors: StepAnchors, dismissible: Boolean, onSettled: SettledCallback, composer: Composer, flags: Int) {
        lastCall = listOf(enabled, handler, anchors, dismissible, onSettled, composer, flags)
    }
}
