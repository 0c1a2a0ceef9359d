/*
 * Stand-in for the UI toolkit's function of one double, the shape of PowerScale's curves.
 */
package app.steps;

public interface DoubleFunction {
    double apply(double value);
}
