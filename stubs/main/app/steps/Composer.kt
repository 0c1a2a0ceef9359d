/*
 * Stand-in for the UI toolkit's composer (the toolkit is a renderer and is not rebuilt): it
 * renders into Android views and remembers values by position across compositions.
 */
package app.steps

import android.view.ViewGroup

class Composer(root: ViewGroup) {
    var root = root
        private set
    private val slots = ArrayList<Any?>()
    private var slot = 0

    /** Composes [content] anew into [root]; remembered values keep their positions. */
    fun compose(content: Function2<Composer, Int, Any?>) {
        root.removeAllViews()
        slot = 0
        content.invoke(this, ComposeFlags.update(0))
    }

    /** Composes [content] into [view], which is added to the current root. */
    fun group(view: ViewGroup, content: () -> Unit) {
        val outer = root
        outer.addView(view)
        root = view
        try {
            content()
        } finally {
            root = outer
        }
    }

    /** This stand-in recomposes every group, so it never skips one. */
    fun shouldExecute(changed: Int, parametersChanged: Boolean): Boolean = true

    fun skipToGroupEnd() {}

    fun rememberedValue(): Any? {
        if (slot == slots.size) slots.add(ComposerDefaults.EMPTY)
        return slots[slot++]
    }

    fun updateRememberedValue(value: Any?) {
        slots[slot - 1] = value
    }

    fun changed(value: Any?): Boolean = remember(value) { it != value }

    fun changedInstance(value: Any?): Boolean = remember(value) { it !== value }

    private inline fun remember(value: Any?, differs: (Any?) -> Boolean): Boolean {
        val previous = rememberedValue()
        if (previous === ComposerDefaults.EMPTY || differs(previous)) {
            updateRememberedValue(value)
            return true
        }
        return false
    }

    fun <T> consume(key: LocalKey<T>): T = key.defaultValue
}

object ComposerDefaults {
    /** Marks a slot that holds no remembered value yet. */
    @JvmField
    val EMPTY = SlotMarker()
}

class SlotMarker

object ComposeFlags {
    /** Marks the flags as coming from a caller that forces the group to run. */
    @JvmStatic
    fun update(flags: Int): Int = flags or 1
}

/** A value that a composition reads through [Composer.consume]. */
class LocalKey<T>(val defaultValue: T)
