/*
 * Checked I/O exception for malformed encoded input. Its static factories build instances with
 * fixed messages for bad UTF-8, a negative embedded size, truncated input and a generic parse
 * failure.
 */
package app.steps;

import java.io.IOException;

public class InvalidProtocolException extends IOException {
    public InvalidProtocolException(String str) {
        super(str);
    }

    /**
     * Keeps the underlying cause, so the lower-level error stays attached to the stack trace.
     */
    public InvalidProtocolException(String str, Throwable cause) {
        super(str, cause);
    }

    /**
     * The factories return the exception rather than throw it, so callers write throw
     * InvalidProtocolException.invalidUtf8().
     */
    public static InvalidProtocolException invalidUtf8() {
        return new InvalidProtocolException("Protocol message had invalid UTF-8.");
    }

    public static InvalidProtocolException negativeEmbeddedSize() {
        return new InvalidProtocolException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
    }

    public static InvalidProtocolException parseFailure() {
        return new InvalidProtocolException("Failed to parse the message.");
    }

    public static InvalidProtocolException truncatedMessage() {
        return new InvalidProtocolException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
    }
}
