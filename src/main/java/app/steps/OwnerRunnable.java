/*
 * Runs one of several deferred jobs on an AndroidOwnerView, chosen by a mode byte. Mode 0 drains
 * the queued out-of-frame tasks, mode 1 delivers a pending hover exit, and every other mode
 * refreshes the root node.
 */
package app.steps;

import android.os.Trace;
import android.view.MotionEvent;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function0;

public final class OwnerRunnable implements Runnable {
    public final AndroidOwnerView owner;
    public final byte mode;

    public OwnerRunnable(AndroidOwnerView ownerView, byte b) {
        this.mode = b;
        this.owner = ownerView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.mode;
        AndroidOwnerView ownerView = this.owner;
        switch (b) {
            case 0:
                // The trace section wraps the whole drain and is ended in the finally block, even
                // if a task throws.
                Trace.beginSection("AndroidOwner:outOfFrameExecutor");
                ArrayDeque<?> tasks = ownerView.outOfFrameTasks;
                try {
                    // Tasks are taken from the back of the deque, so the most recently added task
                    // runs first. Tasks queued during the loop are drained too.
                    while (!tasks.isEmpty()) {
                        ((Function0) tasks.removeLast()).invoke();
                    }
                    return;
                } finally {
                    Trace.endSection();
                }
            case 1:
                // The pending flag is cleared first, whichever branch follows.
                ownerView.hoverExitPending = false;
                MotionEvent motionEvent = ownerView.previousMotionEvent;
                // If the saved event is not ACTION_HOVER_EXIT, the exit was
                // overwritten, and that is reported as an error.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
                    ownerView.dispatchHoverExit(motionEvent);
                    return;
                } else {
                    ProtoErrors.error("The ACTION_HOVER_EXIT event was not cleared.");
                    return;
                }
            case 2:
                // Mode 2 and every unlisted mode share the same root refresh.
                AndroidOwnerView.refreshRoot(ownerView.getRoot());
                return;
            default:
                AndroidOwnerView.refreshRoot(ownerView.getRoot());
                return;
        }
    }
}
