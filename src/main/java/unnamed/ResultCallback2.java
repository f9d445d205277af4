/*
 * Binder interface for a remote callback that receives string results and then a finish signal.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback2 extends IInterface
{
    void onResult(String param) throws RemoteException;
    void onFinished() throws RemoteException;
}
