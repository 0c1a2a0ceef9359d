/*
 * Stand-in for the UI toolkit's text and button elements: a text element is a TextView, a
 * control a Button, each added to the composer's root view.
 */
package app.steps

import android.widget.Button
import android.widget.TextView

object Dialogs {
    /** A text element; [color] is an ARGB color, 0 for the default. */
    @JvmStatic
    fun render(
        text: String,
        modifier: UiModifier?,
        color: Long,
        fontSize: Long,
        fontWeight: Any?,
        letterSpacing: Long,
        lineHeight: Long,
        textAlign: Int,
        softWrap: Boolean,
        maxLines: Int,
        minLines: Int,
        style: DialogStyle?,
        composer: Composer,
        changed: Int,
        changed1: Int,
        defaults: Int,
    ) {
        val view = TextView(composer.root.context)
        view.text = text
        if (color != 0L) view.setTextColor(color.toInt())
        if (maxLines > 0) view.maxLines = maxLines
        style?.let { view.textSize = it.textSize }
        modifier?.applyTo(view)
        composer.root.addView(view)
    }

    /** A text element with the default look. */
    @JvmStatic
    fun text(text: String, composer: Composer) =
        render(text, null, 0L, 0L, null, 0L, 0L, 0, true, 0, 0, null, composer, 0, 0, 0)

    /** A control labelled [label] that runs [onClick] when pressed. */
    @JvmStatic
    fun button(label: String, composer: Composer, onClick: () -> Unit) {
        val view = Button(composer.root.context)
        view.text = label
        view.setOnClickListener { onClick() }
        composer.root.addView(view)
    }
}

class DialogStyle(@JvmField val textSize: Float)

class ThemeState(@JvmField val style: DialogStyle)

object ThemeKey {
    @JvmField
    val LOCAL = LocalKey(ThemeState(DialogStyle(22f)))
}

/** The content color, ARGB. */
class StepCount(@JvmField val value: Long)

object StepCountKey {
    @JvmField
    val LOCAL = LocalKey(StepCount(0xFF1B5E20L))
}
