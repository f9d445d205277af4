/*
 * Defines a RemoteTaskHost task that, when executed, passes its key and the inherited payload to
 * invokeWithKey on the host's service.
 */
package unnamed;

import android.os.RemoteException;

public final class KeyedRemoteTask
extends RemoteTaskHost.Task {
    public final RemoteTaskHost owner;
    public final String key;

    @Override
    public final void execute() throws RemoteException {
        RemoteTaskHost.serviceOf(owner).invokeWithKey(key, super.payload);
    }

    public KeyedRemoteTask(RemoteTaskHost host, String key) {
        // host.super() binds this subclass of an inner class to the given host instance, as Java
        // requires.
        host.super();
        this.owner = host;
        this.key = key;
    }
}
