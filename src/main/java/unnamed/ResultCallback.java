/*
 * Binder callback for string results and a final completion signal.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
  void onResult(String value) throws RemoteException;

  void onComplete() throws RemoteException;
}
