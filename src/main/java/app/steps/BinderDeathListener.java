/*
 * Turns the death of a remote binder into a failure on the BinderConnection given at construction.
 */
package app.steps;

import android.os.IBinder;
import android.os.RemoteException;

public final class BinderDeathListener implements IBinder.DeathRecipient {
    public final BinderConnection $callback;

    public BinderDeathListener(BinderConnection connection) {
        this.$callback = connection;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        BinderConnection connection = this.$callback;
        // The connection receives a RemoteException with the message "Binder died" through
        // onFailure and decides what happens next.
        connection.onFailure(new RemoteException("Binder died"));
    }
}
