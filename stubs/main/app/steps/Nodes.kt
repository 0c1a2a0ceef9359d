/*
 * Stand-ins for smaller pieces of the UI toolkit: snapshot records, modifier nodes, and classes
 * known only by their obfuscated names (f91, oa0, b91, io, e00, nh0, ba1), kept as plain as
 * their callers allow.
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
class f91

/** A state attached to a SubcomposeSlots. */
class oa0

/** A slot holder of [slots], told apart by [tag]. */
class b91(@JvmField val slots: SubcomposeSlots, @JvmField val tag: Byte)

class e00

class nh0

class ba1

object io {
    /** The arguments of the last call to [f], in order. */
    @JvmField
    var lastCall: List<Any?> = emptyList()

    /** A toolkit element whose body is not rebuilt here: it keeps what it was called with. */
    @JvmStatic
    fun f(enabled: Boolean, handler: e00, anchors: nh0, dismissible: Boolean, onSettled: ba1, composer: Composer, flags: Int) {
        lastCall = listOf(enabled, handler, anchors, dismissible, onSettled, composer, flags)
    }
}
