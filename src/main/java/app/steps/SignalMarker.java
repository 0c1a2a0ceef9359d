/*
 * Declares no members beyond those inherited from BaseMarker.
 */
package app.steps;

public interface SignalMarker extends BaseMarker {
}
