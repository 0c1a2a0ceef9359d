package app.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.text.PositionedGlyphs;
import android.view.MotionEvent;
import android.view.View;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class OwnerViewTest {
    private final AndroidOwnerView owner = new AndroidOwnerView(RuntimeEnvironment.getApplication());

    @Test
    public void runsTasksUntilNoneIsLeft() {
        List<String> ran = new ArrayList<>();
        owner.outOfFrameTasks.addLast(() -> {
            ran.add("first");
            owner.outOfFrameTasks.addLast(() -> ran.add("queued"));
            return Unit.INSTANCE;
        });
        new OwnerRunnable(owner, (byte) 0).run();
        assertEquals(Arrays.asList("first", "queued"), ran);
    }

    @Test
    public void finishesPendingHoverExitOrReportsIt() {
        List<Integer> hovered = new ArrayList<>();
        owner.setOnHoverListener((view, event) -> hovered.add(event.getActionMasked()));
        owner.hoverExitPending = true;
        owner.previousMotionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_EXIT, 0f, 0f, 0);
        new OwnerRunnable(owner, (byte) 1).run();
        assertFalse(owner.hoverExitPending);
        assertEquals(Arrays.asList(MotionEvent.ACTION_HOVER_EXIT), hovered);
        owner.previousMotionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0);
        assertThrows(IllegalStateException.class, new OwnerRunnable(owner, (byte) 1)::run);
    }

    @Test
    public void otherModesRefreshTheRoot() {
        owner.layout(0, 0, 10, 10);
        assertFalse(owner.isLayoutRequested());
        new OwnerRunnable(owner, (byte) 2).run();
        assertTrue(owner.isLayoutRequested());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shapesASpaceAndReadsTranslatedText() {
        PositionedGlyphs glyphs = TextShapingUtils.shapeText(new Paint());
        assertEquals(1, glyphs.glyphCount());
        assertNotNull(TextShapingUtils.getFont(glyphs));
        TranslationResponseValue value = new TranslationResponseValue.Builder(TranslationResponseValue.STATUS_SUCCESS)
                .setText("hola").build();
        ViewTranslationResponse response = new ViewTranslationResponse.Builder(new View(owner.getContext()).getAutofillId())
                .setValue("android:text", value).build();
        assertEquals("hola", TextShapingUtils.getTranslationValue(response).getText().toString());
    }
}
