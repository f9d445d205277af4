/*
 * Receiving side of a binder callback: asInterface turns an IBinder into an AdapterInitCallback,
 * and dispatchTransaction decodes incoming transactions into calls on the subclass's onInitialized
 * and onStatus.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdapterInitCallbackStub extends BinderBase implements AdapterInitCallback {
  public AdapterInitCallbackStub() {
    super("com.google.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
  }

  /**
   * Returns null for a null binder, the local object when the binder lives in this process, and
   * otherwise a proxy that forwards calls through the binder.
   */
  public static AdapterInitCallback asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iInterface =
        binder.queryLocalInterface(
            "com.google.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
    if (iInterface instanceof AdapterInitCallback) {
      return (AdapterInitCallback) iInterface;
    }
    return new AdapterInitCallbackProxy(binder);
  }

  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Code 2 calls onInitialized with no data, code 3 reads one string for onStatus, and any other
    // code returns false as not handled.
    if (code == 2) {
      onInitialized();
    } else if (code != 3) {
      return false;
    } else {
      onStatus(data.readString());
    }
    reply.writeNoException();
    return true;
  }
}
