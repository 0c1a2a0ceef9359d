/*
 * Value object pairing any item with an int span from start to end and a string tag, with
 * equality, hashing and a text form built over all four fields. The constructor stores every field
 * before it checks that start does not exceed end.
 */
package app.steps;

import kotlin.jvm.internal.Intrinsics;

public final class AnnotatedRange {
    public final Object item;
    public final int end;
    public final int start;
    public final String tag;

    /**
     * start must not exceed end; PreconditionUtils.requireValid is called otherwise. tag must not be null, because hashCode
     * dereferences it.
     */
    public AnnotatedRange(Object item, int start, int end, String tag) {
        this.item = item;
        this.start = start;
        this.end = end;
        this.tag = tag;

        if (start > end) {
            PreconditionUtils.requireValid("Reversed range is not supported");
        }
    }

    /**
     * Takes start and end before item, unlike the main constructor, and supplies an empty tag so
     * the tag is never null for hashCode.
     */
    public AnnotatedRange(int start, int end, Object item) {
        this(item, start, end, "");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnnotatedRange)) {
            return false;
        }
        AnnotatedRange other = (AnnotatedRange) obj;
        // Intrinsics.areEqual compares item and tag null-safely, so two ranges with null items are
        // equal when the other fields match.
        if (Intrinsics.areEqual(this.item, other.item) && this.start == other.start && this.end == other.end && Intrinsics.areEqual(this.tag, other.tag)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object obj = this.item;
        // Folds item, start, end, then tag, multiplying by 31 between steps; with a null item,
        // start 1 and end 2 this gives ((0+1)*31+2)*31 = 1023 before the tag hash is added.
        int hash = (obj == null ? 0 : obj.hashCode()) * 31;
        int withStart = (hash + this.start) * 31;
        int withEnd = (withStart + this.end) * 31;
        return this.tag.hashCode() + withEnd;
    }

    @Override
    public final String toString() {
        return "Range(item=" + this.item + ", start=" + this.start + ", end=" + this.end + ", tag=" + this.tag + ')';
    }

}
