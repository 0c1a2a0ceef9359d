/*
 * Stand-in for the UI toolkit's renderer, under the toolkit's own short names (the renderer is
 * not rebuilt): a draw scope that records each draw call on its canvas and converts units by
 * its density, and a node chain that holds the kinds and links that DelegatingDrawNode walks.
 * Sizes pack two floats into a long (width in the high half); text units pack an sp value.
 */
package app.steps

/** A density: b() is pixels per dp, k() the font scale; the conversions follow from them. */
interface aq {
    fun b(): Float
    fun k(): Float

    /** dp to px. */
    fun x(value: Float): Float = value * b()

    /** px to dp. */
    fun p0(value: Float): Float = value / b()

    /** dp to whole px. */
    fun J(value: Float): Int = Math.round(x(value))

    /** Whole px to dp. */
    fun l0(value: Int): Float = p0(value.toFloat())

    /** sp to dp. */
    fun V(value: Long): Float = pz.sp(value) * k()

    /** sp to px. */
    fun D(value: Long): Float = x(V(value))

    /** dp to sp. */
    fun e0(value: Float): Long = pz.textUnit(value / k())

    /** px to sp. */
    fun v(value: Float): Long = e0(p0(value))

    /** A dp size to a px size. */
    fun R(value: Long): Long = pz.pack(x(pz.width(value)), x(pz.height(value)))

    /** A px size to a dp size. */
    fun w(value: Long): Long = pz.pack(p0(pz.width(value)), p0(pz.height(value)))
}

/** A draw scope: its density, draw calls, size and center. */
interface et : aq {
    fun B(): la
    fun G(first: Long, second: Long, third: Long, option: Int)
    fun I(source: yd?, first: Float, second: Float, third: Long, fourth: Long, options: hl1?)
    fun M(first: Long, second: Float, third: Float, fourth: Long, fifth: Long, options: hl1?)
    fun P(): Long
    fun T(figure: o7?, source: yd?, amount: Float, options: hl1?, option: Int)
    fun d(): Long
    fun d0(figure: o7?, value: Long, options: hl1?)
    fun g(element: au0?, amount: Float, value: Long)
    fun getLayoutDirection(): m90
    fun k0(content: e7?, first: Long, second: Long, amount: Float, filter: mc?)
    fun o0(first: Long, second: Long, third: Long, amount: Float, option: Int, effect: p7?)
    fun q(amount: Float, first: Long, second: Long)
    fun q0(target: vd0?, first: Long, second: Long, amount: Float)
    fun s(first: Long, second: Long, third: Long, fourth: Long)
    fun y(source: yd?, first: Long, second: Long, third: Long, amount: Float, options: hl1?)
}

/** Draw parameters: density a, layout direction b, the canvas and the size drawn into. */
class mf {
    @JvmField var a: aq? = null
    @JvmField var b: m90? = null
    @JvmField var canvas: lf? = null
    @JvmField var size = 0L
}

/** The draw context of draw scope d; c is the graphics layer drawn into. */
class la(@JvmField val d: nf) {
    @JvmField var c: Any? = null

    fun f(): lf? = d.e.canvas

    fun n(canvas: lf?) {
        d.e.canvas = canvas
    }

    fun h(): Long = d.e.size

    fun q(size: Long) {
        d.e.size = size
    }

    fun o(density: aq?) {
        d.e.a = density
    }

    fun p(direction: m90?) {
        d.e.b = direction
    }
}

/** The draw scope: each draw call is recorded on the canvas in place. */
class nf : aq {
    @JvmField val e = mf()
    @JvmField val f = la(this)

    override fun b(): Float = e.a!!.b()

    override fun k(): Float = e.a!!.k()

    fun d(): Long = f.h()

    fun P(): Long = pz.pack(pz.width(d()) / 2, pz.height(d()) / 2)

    private fun draw(name: String, vararg args: Any?) = f.f()!!.draw(name, *args)

    fun G(first: Long, second: Long, third: Long, option: Int) = draw("G", first, second, third, option)

    fun I(source: yd?, first: Float, second: Float, third: Long, fourth: Long, options: hl1?) =
        draw("I", source, first, second, third, fourth, options)

    fun M(first: Long, second: Float, third: Float, fourth: Long, fifth: Long, options: hl1?) =
        draw("M", first, second, third, fourth, fifth, options)

    fun T(figure: o7?, source: yd?, amount: Float, options: hl1?, option: Int) =
        draw("T", figure, source, amount, options, option)

    fun d0(figure: o7?, value: Long, options: hl1?) = draw("d0", figure, value, options)

    fun g(element: au0?, amount: Float, value: Long) = draw("g", element, amount, value)

    fun k0(content: e7?, first: Long, second: Long, amount: Float, filter: mc?) =
        draw("k0", content, first, second, amount, filter)

    fun o0(first: Long, second: Long, third: Long, amount: Float, option: Int, effect: p7?) =
        draw("o0", first, second, third, amount, option, effect)

    fun q(amount: Float, first: Long, second: Long) = draw("q", amount, first, second)

    fun q0(target: vd0?, first: Long, second: Long, amount: Float) = draw("q0", target, first, second, amount)

    fun s(first: Long, second: Long, third: Long, fourth: Long) = draw("s", first, second, third, fourth)

    fun y(source: yd?, first: Long, second: Long, third: Long, amount: Float, options: hl1?) =
        draw("y", source, first, second, third, amount, options)
}

/** A canvas that records what is drawn on it; j() saves and h() restores. */
class lf {
    @JvmField val ops = ArrayList<String>()

    fun j() {
        ops.add("save")
    }

    fun h() {
        ops.add("restore")
    }

    fun draw(name: String, vararg args: Any?) {
        ops.add(name + args.joinToString(", ", "(", ")"))
    }
}

enum class m90 { Ltr, Rtl }

/** Parameter types of the draw calls, passed on as they are. */
class d20
class o7
class yd
class hl1
class au0
class e7
class mc
class p7
class vd0

/**
 * A node of the chain: g holds its kinds (2 layout, 4 draw), h those of it and the nodes after it,
 * j the next node, e the node it stands for in the chain (a delegate's delegating node).
 */
open class mh0(kinds: Int, next: mh0?) {
    @JvmField var e: mh0 = this
    @JvmField val j: mh0? = next
    @JvmField var g: Int = kinds
    @JvmField var h: Int = kinds or (next?.h ?: 0)
    @JvmField var coordinator: pl0? = null
}

/** A node that delegates to the nodes linked from t, and takes on their kinds. */
class sp(kinds: Int, next: mh0?, @JvmField val t: mh0?) : mh0(kinds, next) {
    init {
        var child = t
        while (child != null) {
            child.e = this
            g = g or child.g
            h = h or child.g
            child = child.j
        }
    }
}

/** A draw node: m draws it in the scope. */
interface dt {
    fun m(scope: DelegatingDrawNode)
}

/** A layout node: its layout direction C, owner and density. */
class aa0(@JvmField val C: m90, @JvmField val owner: da0, private val density: Float, private val fontScale: Float) : aq {
    override fun b() = density

    override fun k() = fontScale
}

/** The owner of layout nodes, which holds their shared draw scope. */
fun interface da0 {
    fun getSharedDrawScope(): DelegatingDrawNode

    companion object {
        @JvmStatic
        fun a(node: aa0): da0 = node.owner
    }
}

/**
 * A coordinator of layout node s: its measured size g (whole px, width in the high half), its
 * last node R0(), and t, the coordinator it wraps. h1 draws its own content.
 */
class pl0(@JvmField val s: aa0, private val tail: mh0?, @JvmField val t: pl0?, @JvmField val g: Long) : aq {
    override fun b() = s.b()

    override fun k() = s.k()

    fun R0(): mh0? = tail

    fun h1(canvas: lf, layer: d20?) = canvas.draw("content", this, layer)
}

/** A stack of nodes, backed by the array given. */
class qj0(private var items: Array<mh0?>) {
    private var size = 0

    fun c(node: mh0) {
        if (size == items.size) items = items.copyOf(size * 2)
        items[size++] = node
    }

    fun pop(): mh0? = if (size == 0) null else items[--size]
}

object a6 {
    /** The coordinator that draws node, the one of the node it stands for in the chain. */
    @JvmStatic
    fun Q(node: dt, kind: Int): pl0 = (node as mh0).e.coordinator!!

    /** The last node pushed on stack, or null when there is none. */
    @JvmStatic
    fun O(stack: qj0?): mh0? = stack?.pop()
}

object pz {
    /** A whole-px size to a float size. */
    @JvmStatic
    fun I(size: Long): Long = pack((size shr 32).toInt().toFloat(), size.toInt().toFloat())

    @JvmStatic
    fun pack(width: Float, height: Float): Long =
        (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL)

    @JvmStatic
    fun width(size: Long): Float = Float.fromBits((size shr 32).toInt())

    @JvmStatic
    fun height(size: Long): Float = Float.fromBits(size.toInt())

    @JvmStatic
    fun textUnit(sp: Float): Long = sp.toRawBits().toLong() and 0xffffffffL

    @JvmStatic
    fun sp(unit: Long): Float = Float.fromBits(unit.toInt())
}

object r9 {
    @JvmStatic
    fun n(message: String) = IllegalStateException(message)

    /** One step of a hash: adds value, then multiplies by factor. */
    @JvmStatic
    fun c(value: Int, hash: Int, factor: Int): Int = (hash + value) * factor
}
