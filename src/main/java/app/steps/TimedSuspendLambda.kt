package app.steps

import kotlinx.coroutines.CoroutineScope

/** Scrolls by [offset] with user input priority. */
internal fun ScrollNode.userInputScrollAction(offset: Long): suspend CoroutineScope.() -> Unit = {
    scrollLogic.scroll(ScrollPriority.UserInput) { scrollBy(offset) }
}

/** Tells the scroll logic that scrolling stopped with [velocity]. */
internal fun ScrollNode.stopScrollAction(velocity: Long): suspend CoroutineScope.() -> Unit = {
    scrollLogic.onStopped(velocity, false)
}

/** Same as [stopScrollAction], with the flag of the scroll logic set. */
internal fun ScrollNode.flaggedStopScrollAction(velocity: Long): suspend CoroutineScope.() -> Unit = {
    scrollLogic.onStopped(velocity, true)
}

/** Scrolls by the given offset and returns the result of the scroll. */
internal fun ScrollNode.scrollByOffsetAction(): suspend (ScrollOffset) -> ScrollOffset = { offset ->
    scrollByOffset(scrollLogic, offset)
}
