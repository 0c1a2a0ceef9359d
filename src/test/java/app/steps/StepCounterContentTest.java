/*
 * Opens StepsActivity and moves from home to the storage screen and back by clicking text views.
 * Just after the click both screens are still children of the root, with home faded out and
 * storage shown and selected. Idling the main looper leaves only the new screen.
 */
package app.steps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepCounterContentTest {
    @Test
    public void switchesScreensThroughItems() {
        AppHost.INSTANCE.install(true, true);
        StepsActivity activity = Robolectric.buildActivity(StepsActivity.class).setup().get();
        // The first child of the content frame holds the screens.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        find(root, "Storage").performClick();
        // The change's end: Home has played its exit, the storage screen, the target, none.
        ViewGroup home = (ViewGroup) root.getChildAt(0);
        ViewGroup storage = (ViewGroup) root.getChildAt(1);
        assertEquals(0f, home.getAlpha(), 0f);
        assertEquals(1f, storage.getAlpha(), 0f);
        assertTrue(storage.isSelected() && !home.isSelected());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, root.getChildCount());
        assertNull(find(root, "Sync"));
        assertNotNull(find(root, "Storage in use: "));
        find(root, "Back").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(root, "Sync"));
        assertNull(find(root, "Storage in use: "));
    }

    /**
     * Searches two levels deep, casting children to ViewGroup and grandchildren to TextView. It
     * returns the first text view whose text starts with the prefix, or null if none does.
     */
    private static TextView find(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) root.getChildAt(i);
            for (int j = 0; j < item.getChildCount(); j++) {
                TextView view = (TextView) item.getChildAt(j);
                if (view.getText().toString().startsWith(text)) return view;
            }
        }
        return null;
    }
}
