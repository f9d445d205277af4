/*
 * Binder interface with four calls keyed by name: two return proxy objects and two return
 * booleans, and each can fail with RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteConfigService extends IInterface {
    ConfigProxy getConfig(String name) throws RemoteException;

    SessionProxy getSession(String name) throws RemoteException;

    boolean isAllowed(String name) throws RemoteException;

    boolean isEnabled(String name) throws RemoteException;
}
