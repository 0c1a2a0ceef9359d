/*
 * Stand-in for the UI toolkit's animated values: a value remembered by the composer moves to
 * each new target through an animation spec, as vectors made by a converter. With no frame
 * clock here, each animation is played to its end at once.
 */
package app.steps

import kotlin.math.roundToLong

/** Turns values into vectors to animate, and back. */
class VectorConverter(private val toVector: (Any?) -> Any?, private val fromVector: (Any?) -> Any?) {
    fun vector(value: Any?) = toVector(value) as FloatArray

    fun value(vector: FloatArray) = fromVector(vector)
}

/** A color: ARGB in the low 32 bits, the id of its color space above them (0 for sRGB). */
data class ColorValue(@JvmField val value: Long) {
    companion object {
        @JvmStatic
        fun colorSpaceOf(value: Long) = (value ushr 32).toInt()
    }
}

/**
 * Colors as vectors of alpha, red, green and blue from 0 to 1. The color spaces of this stand-in
 * all keep their components so, and differ only by id.
 */
object ColorConversions {
    @JvmField
    val TO_VECTOR: (Any?) -> Any? = { color ->
        val argb = (color as ColorValue).value
        FloatArray(4) { ((argb shr (24 - 8 * it)) and 0xFF) / 255f }
    }

    fun fromVector(vector: FloatArray, colorSpace: Int) = ColorValue(
        vector.fold(0L) { argb, c -> (argb shl 8) or (c.coerceIn(0f, 1f) * 255f).roundToLong() } or
            (colorSpace.toLong() shl 32),
    )
}

/** An animated value. */
class ValueState(value: Any?, @JvmField var converter: VectorConverter, @JvmField val label: String?) {
    var value = value
        private set

    fun animateTo(target: Any?, spec: AnimationSpec) {
        if (target == value) return
        val animation = spec.vectorize(converter)
        val initial = converter.vector(value)
        val end = converter.vector(target)
        value = converter.value(animation.valueAt(animation.durationNanos(initial, end), initial, end))
    }
}

object ValueAnimations {
    /** The state, remembered by [composer], animated to [target] through [spec] and [converter]. */
    @JvmStatic
    fun animateValue(
        target: Any?,
        converter: VectorConverter,
        spec: AnimationSpec,
        visibilityThreshold: Any?,
        label: String?,
        composer: Composer,
        changed: Int,
        defaults: Int,
    ): ValueState {
        var state = composer.rememberedValue()
        if (state === ComposerDefaults.EMPTY) {
            state = ValueState(target, converter, label)
            composer.updateRememberedValue(state)
        }
        state as ValueState
        state.converter = converter
        state.animateTo(target, spec)
        return state
    }
}

/**
 * A one-argument lambda chosen by [mode]: 5 tells whether its argument is [value]; 7 turns a
 * vector into a color of the color space [value].
 */
class ValueLambda(private val value: Any?, private val mode: Byte) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? =
        if (mode == 5.toByte()) arg == value else ColorConversions.fromVector(arg as FloatArray, value as Int)
}
