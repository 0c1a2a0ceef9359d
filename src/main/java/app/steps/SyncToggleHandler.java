/*
 * Reacts to a change from an old to a new SyncState on the SyncController bound as this
 * reference's receiver. It does nothing unless the controller is attached and the active flag
 * actually flips. On a flip it first notifies the onChange callback. It then either sets things up
 * (launching a job, acquiring and storing a subscription handle, dispatching) or tears them down
 * (releasing and dropping the handle, dispatching). Finally it invalidates the controller and
 * opens or closes the attachment slot to match.
 */
package app.steps;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class SyncToggleHandler extends FunctionReferenceImpl implements Function2 {
    @Override
    public final Object invoke(Object a, Object b) {
        SyncState oldState = (SyncState) a;
        SyncState newState = (SyncState) b;

        SyncController thisObj = (SyncController) this.receiver;
        if (!thisObj.attached) return Unit.INSTANCE;

        boolean isActive = newState.isActive();
        if (isActive == oldState.isActive()) return Unit.INSTANCE;

        BooleanConsumer callback = thisObj.onChange;
        if (callback != null) {
            callback.invoke(isActive);
        }

        StoreCompanion key = SyncHelpers.defaultKey;
        if (isActive) {
            LaunchUtil.launch(thisObj.coroutineScope(), null, new SyncJob(thisObj, null, (byte) 1), 3);

            // SyncBlock receives this holder and may set its element to a subscription handle; if
            // the element stays null, the controller keeps no handle.
            ObjectRef subscription = new ObjectRef();
            SyncManager.observe(thisObj, new SyncBlock(subscription, thisObj, (byte) 5));

            SubscriptionHandle handle = (SubscriptionHandle) subscription.element;
            if (handle != null) {
                handle.acquire();
            } else {
                handle = null;
            }
            thisObj.handle = handle;

            Session session = thisObj.session;
            // Dispatch happens only when a session exists, its node is attached and the controller
            // is still attached after the calls above.
            if (session != null && session.node().attached && thisObj.attached) {
                SyncManager.dispatch(thisObj, key);
            }
        } else {
            SubscriptionHandle handle = thisObj.handle;
            if (handle != null) {
                handle.release();
            }
            // Cleared after release, so a later activation starts with no handle.
            thisObj.handle = null;
            if (thisObj.attached) {
                SyncManager.dispatch(thisObj, key);
            }
        }

        Notifications.invalidate(thisObj);
        Attachment attachment = thisObj.attachment;
        if (attachment != null) {
            AttachmentSlot previous = thisObj.slot;
            if (isActive) {
                // Closes any previous slot before opening a new one.
                if (previous != null) {
                    thisObj.emitSlot(attachment, new SlotWrapper(previous));
                    thisObj.slot = null;
                }
                AttachmentSlot slot = new AttachmentSlot();
                thisObj.emitSlot(attachment, slot);
                thisObj.slot = slot;
            } else if (previous != null) {
                thisObj.emitSlot(attachment, new SlotWrapper(previous));
                thisObj.slot = null;
            }
        }

        return Unit.INSTANCE;
    }

    public SyncToggleHandler(int a, Object b, Class c, String x2, String str, int d) {
        super(a, b, c, x2, str, d);
    }
}
