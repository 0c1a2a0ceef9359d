/*
 * Stand-in for the UI toolkit's animation specs: a spec, once vectorized through a converter,
 * tells where a value is at each play time (in nanoseconds) on its way from initial to target.
 */
package app.steps

import kotlin.math.abs
import kotlin.math.sqrt

interface AnimationSpec {
    fun vectorize(converter: VectorConverter): VectorizedSpec
}

/** A spec built around another one when it is vectorized. */
interface VectorizableSpec {
    fun intercept(converter: VectorConverter): VectorizedSpec
}

interface VectorizedSpec {
    fun durationNanos(initial: FloatArray, target: FloatArray): Long

    fun valueAt(playTimeNanos: Long, initial: FloatArray, target: FloatArray): FloatArray
}

/** [spec] started [offset] nanoseconds later: until then the value stays at initial. */
class OffsetVectorizedSpec(private val spec: VectorizedSpec, private val offset: Long) : VectorizedSpec {
    override fun durationNanos(initial: FloatArray, target: FloatArray) =
        offset + spec.durationNanos(initial, target)

    override fun valueAt(playTimeNanos: Long, initial: FloatArray, target: FloatArray) =
        if (playTimeNanos < offset) initial.copyOf() else spec.valueAt(playTimeNanos - offset, initial, target)
}

object AnimationSpecs {
    /**
     * A spring: [dampingRatio] 1 does not bounce, [stiffness] pulls toward the target. Bits of
     * [defaults] take the default for dampingRatio (1), stiffness (2) and visibilityThreshold (4).
     */
    @JvmStatic
    fun spring(dampingRatio: Float, stiffness: Float, visibilityThreshold: Any?, defaults: Int): AnimationSpec =
        SpringSpec(
            if (defaults and 1 != 0) 1f else dampingRatio,
            if (defaults and 2 != 0) 1500f else stiffness,
            if (defaults and 4 != 0) null else visibilityThreshold,
        )
}

private data class SpringSpec(val dampingRatio: Float, val stiffness: Float, val visibilityThreshold: Any?) : AnimationSpec {
    override fun vectorize(converter: VectorConverter): VectorizedSpec =
        VectorizedSpring(dampingRatio, stiffness, visibilityThreshold?.let { converter.vector(it) })
}

/**
 * A spring of mass 1 let go at rest from initial, stepped one millisecond at a time. It has
 * settled, and stops at the target, once every component and its speed are within the threshold.
 */
private class VectorizedSpring(
    private val dampingRatio: Float,
    private val stiffness: Float,
    private val threshold: FloatArray?,
) : VectorizedSpec {
    override fun durationNanos(initial: FloatArray, target: FloatArray): Long {
        var end = 0L
        run(initial, target) { time, x, v ->
            end = time
            x.indices.all { abs(x[it]) < limit(it) && abs(v[it]) < limit(it) }
        }
        return end
    }

    override fun valueAt(playTimeNanos: Long, initial: FloatArray, target: FloatArray): FloatArray {
        if (playTimeNanos >= durationNanos(initial, target)) return target.copyOf()
        val x = run(initial, target) { time, _, _ -> time >= playTimeNanos }
        return FloatArray(x.size) { target[it] + x[it] }
    }

    private fun limit(i: Int) = threshold?.get(i) ?: 0.01f

    /** Steps until [done]; returns the displacement from the target. */
    private inline fun run(initial: FloatArray, target: FloatArray, done: (Long, FloatArray, FloatArray) -> Boolean): FloatArray {
        val x = FloatArray(initial.size) { initial[it] - target[it] }
        val v = FloatArray(initial.size)
        val damping = 2 * dampingRatio * sqrt(stiffness)
        var time = 0L
        while (!done(time, x, v)) {
            for (i in x.indices) {
                v[i] += (-stiffness * x[i] - damping * v[i]) * STEP_SECONDS
                x[i] += v[i] * STEP_SECONDS
            }
            time += STEP_NANOS
        }
        return x
    }

    private companion object {
        const val STEP_NANOS = 1_000_000L
        const val STEP_SECONDS = 0.001f
    }
}
