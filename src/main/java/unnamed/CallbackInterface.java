/*
 * Binder-capable callback through which a request and its matching response are delivered
 * together.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface CallbackInterface extends IInterface {
    void sendCallback(CallbackRequest request, CallbackResponse response) throws RemoteException;
}
