package app.steps

import kotlinx.coroutines.CoroutineScope

/** Scrolls by the offset ([x], [y]). */
internal fun ScrollNode.scrollByAction(x: Float, y: Float): suspend CoroutineScope.() -> Unit = {
    // Raw float bits of x in the high half, of y in the low half.
    val packed = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
    scrollByOffset(scrollLogic, ScrollOffset(packed))
}
