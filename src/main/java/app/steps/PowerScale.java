package app.steps;

public final class PowerScale implements DoubleFunction {
    public final byte mode;
    public final double exponent;

    // Mode 0 takes the root by the exponent, any other mode raises to it; negatives clamp to zero.
    @Override
    public final double apply(double value) {
        double floor = 0.0;
        byte b = this.mode;
        switch (b) {
            case 0:
                if (value < floor) value = floor;
                return Math.pow(value, 1.0 / this.exponent);
            default:
                if (value < floor) value = floor;
                return Math.pow(value, this.exponent);
        }
    }

    public PowerScale(double a, byte mode) {
        this.mode = mode;
        this.exponent = a;
    }
}
