/*
 * Wraps an animation spec so that its vectorized form carries a fixed offset. Equality and hashing
 * both combine the offset with the wrapped spec, so two wrappers with equal parts compare and hash
 * alike.
 */
package app.steps;

import kotlin.jvm.internal.Intrinsics;

public final class OffsetInterceptor implements VectorizableSpec {
    public final AnimationSpec delegate;
    public final long offset;

    public OffsetInterceptor(AnimationSpec animationSpec, long j) {
        this.delegate = animationSpec;
        this.offset = j;
    }

    @Override // app.steps.VectorizableSpec
    public final VectorizedSpec intercept(VectorConverter converter) {
        // The delegate is vectorized first with the same converter. The result is then wrapped in
        // OffsetVectorizedSpec together with the stored offset.
        VectorizedSpec vectorized = this.delegate.vectorize(converter);
        return new OffsetVectorizedSpec(vectorized, this.offset);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof OffsetInterceptor) {
            OffsetInterceptor other = (OffsetInterceptor) obj;
            if (other.offset == this.offset && Intrinsics.areEqual(other.delegate, this.delegate)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int hashCode;
        hashCode = Long.hashCode(this.offset);
        // The hash is the delegate's hash times 31 plus the offset's hash, matching equals, which
        // checks both fields.
        return (this.delegate.hashCode() * 31) + hashCode;
    }
}
