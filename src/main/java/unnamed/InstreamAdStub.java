package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InstreamAdStub extends BinderStub3 implements InstreamAdInterface {
  public InstreamAdStub() {
    super("com.google.android.gms.ads.internal.instream.client.IInstreamAd");
  }

  /**
   * Maps binder transaction codes 3 to 7 to the interface methods. Other codes return false, so
   * they are left unhandled.
   */
  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    switch (code) {
      case 3: {
        ParcelableResult result = getResult();
        // The no-exception header is written before any payload, because the caller reads the
        // reply in that order.
        reply.writeNoException();
        ParcelUtil2.writeParcelable(reply, result);
        return true;
      }
      case 4: {
        release();
        reply.writeNoException();
        return true;
      }
      case 5: {
        AdObject ad = AdObject.stub.asInterface(data.readStrongBinder());
        IBinder binder = data.readStrongBinder();
        InstreamAdCallback callback;
        // A null binder gives a null callback. An in-process object is used directly; otherwise a
        // proxy wraps the binder.
        if (binder == null) {
          callback = null;
        } else {
          IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.instream.client.IInstreamAdCallback");
          callback = localInterface instanceof InstreamAdCallback
                  ? (InstreamAdCallback) localInterface
                  : new InstreamAdCallbackProxy(binder);
        }
        initialize(ad, callback);
        reply.writeNoException();
        return true;
      }
      case 6: {
        attachAd(AdObject.stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case 7: {
        ParcelableValue value = getValue();
        reply.writeNoException();
        ParcelUtil2.writeParcelable(reply, value);
        return true;
      }
      default:
        return false;
    }
  }
}
