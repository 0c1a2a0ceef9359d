/*
 * Animates a packed long color toward a target value. It caches a vector converter keyed on the
 * color's color space, so recompositions reuse the converter until the color space changes.
 */
package app.steps;

public abstract class ColorAnimationHelper {
    static {
        AnimationSpecs.spring(0.0f, 0.0f, null, 7);
    }

    public static final ValueState animateColor(long j, AnimationSpec animationSpec, String str, Composer composer, int i, int i2) {
        String str2;
        // Bit 4 of the defaults mask means no label was passed, so the label falls back to
        // "ColorAnimation".
        int i3 = i2 & 4;
        if (i3 != 0) {
            str2 = "ColorAnimation";
        } else {
            str2 = str;
        }
        boolean changed = composer.changed(ColorValue.colorSpaceOf(j));
        Object obj = composer.rememberedValue();
        // The converter is rebuilt only when the target's color space differs from the last pass,
        // or when no value is remembered yet.
        if (changed || obj == ComposerDefaults.EMPTY) {
            obj = new VectorConverter(ColorConversions.TO_VECTOR, new ValueLambda(ColorValue.colorSpaceOf(j), (byte) 7));
            composer.updateRememberedValue(obj);
        }
        VectorConverter converter = (VectorConverter) obj;
        Object target = new ColorValue(j);
        return ValueAnimations.animateValue(target, converter, animationSpec, null, str2, composer, (i << 3) & 896 | ((i << 6) & 57344), 8);
    }
}
