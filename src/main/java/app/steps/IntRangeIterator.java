/*
 * Iterates an integer progression from a start value to an inclusive final element by a signed
 * step, boxing each value it returns.
 */
package app.steps;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntRangeIterator implements Iterator, KMappedMarker {
    public final int step;
    public final int finalElement;
    public boolean hasNext;
    public int next;

    public IntRangeIterator(int i, int i2, int i3) {
        boolean z;
        this.step = i3;
        this.finalElement = i2;
        // A positive step needs start <= end, and a zero or negative step needs start >= end. For
        // example, (5, 1, 1) is empty, and next is then parked at the final element.
        if (i3 > 0) {
            z = i <= i2;
        } else {
            z = i >= i2;
        }
        this.hasNext = z;
        this.next = z ? i : i2;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override // java.util.Iterator
    public final Object next() {
        int i = this.next;
        // Reaching the final element clears hasNext instead of stepping, so the end is returned
        // exactly once. The final element is expected to lie on the progression: start 0, step 2,
        // final 6 yields 0, 2, 4, 6.
        if (i == this.finalElement) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                ProtoErrors.noSuchElement();
                return null;
            }
        } else {
            this.next = this.step + i;
        }
        return Integer.valueOf(i);
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
