/*
 * Stand-in for the UI toolkit's modifier chain: each link may change the view it is applied to.
 */
package app.steps

import android.view.View

interface UiModifier {
    fun applyTo(view: View) {}

    fun then(other: UiModifier): UiModifier =
        if (other === EmptyModifier) this else CombinedModifier(this, other)
}

class CombinedModifier(val outer: UiModifier, val inner: UiModifier) : UiModifier {
    override fun applyTo(view: View) {
        outer.applyTo(view)
        inner.applyTo(view)
    }
}

object EmptyModifier : UiModifier {
    override fun then(other: UiModifier): UiModifier = other
}

object Dimens {
    /** Pads a view by [horizontal] and [vertical] dp. */
    @JvmStatic
    fun padding(modifier: UiModifier, horizontal: Float, vertical: Float): UiModifier =
        modifier.then(object : UiModifier {
            override fun applyTo(view: View) {
                val density = view.resources.displayMetrics.density
                val h = (horizontal * density).toInt()
                val v = (vertical * density).toInt()
                view.setPadding(h, v, h, v)
            }
        })
}
