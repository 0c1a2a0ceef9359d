package app.steps;

import static org.junit.Assert.*;

import android.widget.FrameLayout;
import java.util.Arrays;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowStepInvokerTest {
    @Test
    public void invokesWithStoredFields() {
        StepHandler handler = new StepHandler();
        StepAnchors anchors = new StepAnchors();
        SettledCallback onSettled = new SettledCallback();
        Composer composer = new Composer(new FrameLayout(RuntimeEnvironment.getApplication()));
        assertSame(Unit.INSTANCE, new FlowStepInvoker(true, handler, anchors, false, onSettled, 3).invoke(composer, 0));
        assertEquals(Arrays.asList(true, handler, anchors, false, onSettled, composer, 1), FlowStep.lastCall);
    }
}
