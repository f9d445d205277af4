/*
 * Runnable that calls callRemote on the remote object held by its owner; a RemoteException is
 * logged instead of being thrown.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteCallTask implements Runnable {
    public final RemoteOwner owner;

    @Override
    public final void run() {
        try {
            RemoteOwner.remoteOf(owner).callRemote();
        } catch (RemoteException e) {
            AdLog.logRemoteFailure("#007 Could not call remote method.", e);
        }
    }

    public RemoteCallTask(RemoteOwner remoteOwner) {
        owner = remoteOwner;
    }
}
