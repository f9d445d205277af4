/*
 * Binder callback interface with a no-data destroy call, a string message call and an ad error
 * result call.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ScriptCallback extends IInterface {
    void onDestroy() throws RemoteException;

    void onMessage(String str) throws RemoteException;

    void onResult(AdErrorParcel adErrorParcel) throws RemoteException;
}
