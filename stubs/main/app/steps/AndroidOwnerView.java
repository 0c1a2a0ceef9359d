/*
 * Stand-in for the UI toolkit's owner view, the Android view that hosts the toolkit's content:
 * it holds the tasks run outside a frame and the hover exit that waits to be sent.
 */
package app.steps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function0;

public class AndroidOwnerView extends View {
    public final ArrayDeque<Function0<?>> outOfFrameTasks = new ArrayDeque<>();
    public boolean hoverExitPending;
    public MotionEvent previousMotionEvent;

    public AndroidOwnerView(Context context) {
        super(context);
    }

    /** Sends the hover exit to this view's hover handling. */
    public void dispatchHoverExit(MotionEvent event) {
        dispatchHoverEvent(event);
    }

    public View getRoot() {
        return getRootView();
    }

    /** Has the root measured, laid out and drawn again. */
    public static void refreshRoot(View root) {
        root.requestLayout();
    }
}
