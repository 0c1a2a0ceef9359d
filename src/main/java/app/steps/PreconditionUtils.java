/*
 * Static helpers that each throw unconditionally, so callers can raise an argument, state or index
 * error with a message in one call.
 */
package app.steps;

public abstract class PreconditionUtils {
    public static final void requireValid(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Declared to return Void so it can appear in expression position; it never returns normally.
     */
    public static final Void failIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static final void failIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static final void failIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }
}
