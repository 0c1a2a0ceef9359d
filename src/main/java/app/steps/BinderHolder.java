/*
 * Minimal IInterface whose asBinder returns whatever binder was last assigned to its public
 * mutable field.
 */
package app.steps;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHolder implements IInterface {
    public IBinder binder;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
