/*
 * Invokes onEvent() on the holder's remote target when run. A RemoteException is logged instead of
 * escaping run().
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteCallRunnable2 implements Runnable {
    public RemoteCallRunnable2(RemoteCallHolder holder) {
        this.service = holder;
    }

    @Override
    public final void run() {
        try {
            RemoteCallHolder.getTarget(this.service).onEvent();
        } catch (RemoteException e) {
            RemoteLog.logRemoteError("#007 Could not call remote method.", e);
        }

    }

    public final RemoteCallHolder service;
}
