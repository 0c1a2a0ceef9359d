package app.steps

import java.io.File

/** A walk of the tree under [start]: direction 2 gives each folder after its contents. */
class FileTreeWalk(start: File, direction: Int) : Sequence<File> by start.walk(
    if (direction == 2) FileWalkDirection.BOTTOM_UP else FileWalkDirection.TOP_DOWN,
)

class FileTreeIterator(walk: FileTreeWalk) : Iterator<File> by walk.iterator()

/** A failed result, holding its [exception]. */
class ResultFailure(@JvmField val exception: Throwable)
