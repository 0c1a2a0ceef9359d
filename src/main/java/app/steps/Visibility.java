/*
 * Enumerates four visibility levels: public, protected, internal and private.
 */
package app.steps;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
