package app.steps;

import static org.junit.Assert.*;

import android.widget.FrameLayout;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorAnimationHelperTest {
    @Test
    public void reachesTargetWithOneConverterPerColorSpace() {
        Composer composer = new Composer(new FrameLayout(RuntimeEnvironment.getApplication()));
        AnimationSpec spring = AnimationSpecs.spring(0f, 0f, null, 7);
        long[] color = {0xFFFF0000L};
        ValueState[] state = new ValueState[1];
        kotlin.jvm.functions.Function2<Composer, Integer, Object> content = (c, flags) -> {
            state[0] = ColorAnimationHelper.animateColor(color[0], spring, "ignored", c, 0, 4);
            return Unit.INSTANCE;
        };
        composer.compose(content);
        VectorConverter srgb = state[0].converter;
        color[0] = 0xFF2040C0L;
        composer.compose(content);
        assertEquals(new ColorValue(0xFF2040C0L), state[0].getValue());
        assertSame(srgb, state[0].converter);
        assertEquals("ColorAnimation", state[0].label);
        color[0] = 1L << 32 | 0x8000FF00L;
        composer.compose(content);
        assertEquals(new ColorValue(color[0]), state[0].getValue());
        assertNotSame(srgb, state[0].converter);
    }
}
