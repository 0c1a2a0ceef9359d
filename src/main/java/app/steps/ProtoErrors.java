package app.steps;

import java.util.NoSuchElementException;

/**
 * Every method here always throws, so none of them returns normally.
 */
public abstract class ProtoErrors {
    public static final void error(String message) {
        throw new IllegalStateException(message);
    }

    public static final void noSuchElement() {
        throw new NoSuchElementException();
    }

    public static final void unreachable() {
        throw new UnsupportedOperationException();
    }
}
