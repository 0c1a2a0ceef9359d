/*
 * Stand-in for the UI toolkit's renderer (the renderer is not rebuilt): a draw scope that records
 * each draw call on its canvas and converts units by its density, and a node chain that holds
 * the kinds and links that DelegatingDrawNode walks. The draw calls and their parameter types,
 * whose use shows no more than that they are passed on, keep their short names. Sizes pack two
 * floats into a long (width in the high half); text units pack an sp value.
 */
package app.steps

/** A density: b() is pixels per dp, k() the font scale; the conversions follow from them. */
interface Density {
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
    fun V(value: Long): Float = PackedSizes.sp(value) * k()

    /** sp to px. */
    fun D(value: Long): Float = x(V(value))

    /** dp to sp. */
    fun e0(value: Float): Long = PackedSizes.textUnit(value / k())

    /** px to sp. */
    fun v(value: Float): Long = e0(p0(value))

    /** A dp size to a px size. */
    fun R(value: Long): Long = PackedSizes.pack(x(PackedSizes.width(value)), x(PackedSizes.height(value)))

    /** A px size to a dp size. */
    fun w(value: Long): Long = PackedSizes.pack(p0(PackedSizes.width(value)), p0(PackedSizes.height(value)))
}

/** A draw scope: its density, draw calls, size and center. */
interface DrawScope : Density {
    fun B(): DrawContext
    fun G(first: Long, second: Long, third: Long, option: Int)
    fun I(source: yd?, first: Float, second: Float, third: Long, fourth: Long, options: hl1?)
    fun M(first: Long, second: Float, third: Float, fourth: Long, fifth: Long, options: hl1?)
    fun P(): Long
    fun T(figure: o7?, source: yd?, amount: Float, options: hl1?, option: Int)
    fun d(): Long
    fun d0(figure: o7?, value: Long, options: hl1?)
    fun g(element: au0?, amount: Float, value: Long)
    fun getLayoutDirection(): LayoutDirection
    fun k0(content: e7?, first: Long, second: Long, amount: Float, filter: mc?)
    fun o0(first: Long, second: Long, third: Long, amount: Float, option: Int, effect: p7?)
    fun q(amount: Float, first: Long, second: Long)
    fun q0(target: vd0?, first: Long, second: Long, amount: Float)
    fun s(first: Long, second: Long, third: Long, fourth: Long)
    fun y(source: yd?, first: Long, second: Long, third: Long, amount: Float, options: hl1?)
}

/** Draw parameters: the density, layout direction, canvas and size drawn into. */
class DrawParams {
    @JvmField var density: Density? = null
    @JvmField var layoutDirection: LayoutDirection? = null
    @JvmField var canvas: DrawCanvas? = null
    @JvmField var size = 0L
}

/** The draw context of a draw scope, and the graphics layer drawn into. */
class DrawContext(@JvmField val drawScope: CanvasDrawScope) {
    @JvmField var graphicsLayer: GraphicsLayer? = null

    fun getCanvas(): DrawCanvas? = drawScope.drawParams.canvas

    fun setCanvas(canvas: DrawCanvas?) {
        drawScope.drawParams.canvas = canvas
    }

    fun getSize(): Long = drawScope.drawParams.size

    fun setSize(size: Long) {
        drawScope.drawParams.size = size
    }

    fun setDensity(density: Density?) {
        drawScope.drawParams.density = density
    }

    fun setLayoutDirection(direction: LayoutDirection?) {
        drawScope.drawParams.layoutDirection = direction
    }
}

/** The draw scope: each draw call is recorded on the canvas in place. */
class CanvasDrawScope : Density {
    @JvmField val drawParams = DrawParams()
    @JvmField val drawContext = DrawContext(this)

    override fun b(): Float = drawParams.density!!.b()

    override fun k(): Float = drawParams.density!!.k()

    fun d(): Long = drawContext.getSize()

    fun P(): Long = PackedSizes.pack(PackedSizes.width(d()) / 2, PackedSizes.height(d()) / 2)

    private fun draw(name: String, vararg args: Any?) = drawContext.getCanvas()!!.draw(name, *args)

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

/** A canvas that records what is drawn on it. */
class DrawCanvas {
    @JvmField val ops = ArrayList<String>()

    fun save() {
        ops.add("save")
    }

    fun restore() {
        ops.add("restore")
    }

    fun draw(name: String, vararg args: Any?) {
        ops.add(name + args.joinToString(", ", "(", ")"))
    }
}

enum class LayoutDirection { Ltr, Rtl }

/** The graphics layer drawn into. */
class GraphicsLayer

/** Parameter types of the draw calls, passed on as they are. */
class o7
class yd
class hl1
class au0
class e7
class mc
class p7
class vd0

/**
 * A node of the chain: kindSet holds its kinds (2 layout, 4 draw), aggregateChildKindSet those of
 * it and the nodes after it, child the next node, node the one it stands for in the chain (a
 * delegate's delegating node).
 */
open class ModifierNode(kinds: Int, next: ModifierNode?) {
    @JvmField var node: ModifierNode = this
    @JvmField val child: ModifierNode? = next
    @JvmField var kindSet: Int = kinds
    @JvmField var aggregateChildKindSet: Int = kinds or (next?.aggregateChildKindSet ?: 0)
    @JvmField var coordinator: NodeCoordinator? = null
}

/** A node that delegates to the nodes linked from delegate, and takes on their kinds. */
class DelegatingNode(kinds: Int, next: ModifierNode?, @JvmField val delegate: ModifierNode?) : ModifierNode(kinds, next) {
    init {
        var child = delegate
        while (child != null) {
            child.node = this
            kindSet = kindSet or child.kindSet
            aggregateChildKindSet = aggregateChildKindSet or child.kindSet
            child = child.child
        }
    }
}

/** A draw node, drawn in the scope. */
interface DrawModifierNode {
    fun draw(scope: DelegatingDrawNode)
}

/** A layout node: its layout direction, owner and density. */
class LayoutNode(@JvmField val layoutDirection: LayoutDirection, @JvmField val owner: LayoutNodeOwner, private val density: Float, private val fontScale: Float) : Density {
    override fun b() = density

    override fun k() = fontScale
}

/** The owner of layout nodes, which holds their shared draw scope. */
fun interface LayoutNodeOwner {
    fun getSharedDrawScope(): DelegatingDrawNode

    companion object {
        @JvmStatic
        fun requireOwner(node: LayoutNode): LayoutNodeOwner = node.owner
    }
}

/**
 * A coordinator of a layout node: its measured size (whole px, width in the high half), its last
 * node, and the coordinator it wraps. draw draws its own content.
 */
class NodeCoordinator(@JvmField val layoutNode: LayoutNode, private val tail: ModifierNode?, @JvmField val wrapped: NodeCoordinator?, @JvmField val measuredSize: Long) : Density {
    override fun b() = layoutNode.b()

    override fun k() = layoutNode.k()

    fun getTail(): ModifierNode? = tail

    fun draw(canvas: DrawCanvas, layer: GraphicsLayer?) = canvas.draw("content", this, layer)
}

/** A stack of nodes, backed by the array given. */
class NodeStack(private var items: Array<ModifierNode?>) {
    private var size = 0

    fun push(node: ModifierNode) {
        if (size == items.size) items = items.copyOf(size * 2)
        items[size++] = node
    }

    fun pop(): ModifierNode? = if (size == 0) null else items[--size]
}

object ModifierNodes {
    /** The coordinator that draws node, the one of the node it stands for in the chain. */
    @JvmStatic
    fun requireCoordinator(node: DrawModifierNode, kind: Int): NodeCoordinator = (node as ModifierNode).node.coordinator!!

    /** The last node pushed on stack, or null when there is none. */
    @JvmStatic
    fun pop(stack: NodeStack?): ModifierNode? = stack?.pop()
}

object PackedSizes {
    /** A whole-px size to a float size. */
    @JvmStatic
    fun toSize(size: Long): Long = pack((size shr 32).toInt().toFloat(), size.toInt().toFloat())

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
