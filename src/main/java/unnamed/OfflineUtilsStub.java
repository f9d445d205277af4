/*
 * Server-side binder stub for the IOfflineUtils descriptor. asInterface returns the in-process
 * implementation when the binder has one and otherwise wraps the binder in a proxy;
 * dispatchTransaction unpacks codes 1 to 3 into handleIntent, handleWrapper and reset.
 */
package unnamed;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OfflineUtilsStub extends BinderStub3 implements OfflineUtils {
    public OfflineUtilsStub() {
        super("com.google.android.gms.ads.internal.offline.IOfflineUtils");
    }

    public static OfflineUtils asInterface(IBinder iBinder) {
        // A null binder gives null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtils");
        if (queryLocalInterface instanceof OfflineUtils) {
            return (OfflineUtils) queryLocalInterface;
        }
        return new OfflineUtilsProxy(iBinder);
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i == 1) {
            handleIntent(ParcelUtil2.createParcelable(parcel, Intent.CREATOR));
        } else if (i != 2) {
            if (i != 3) {
                // Unknown codes return false and write no reply.
                return false;
            }
            reset();
        } else {
            // The binder is read first and then two strings, so the sender must write them in that
            // order.
            handleWrapper(AdObject.Stub.asInterface(parcel.readStrongBinder()), parcel.readString(), parcel.readString());
        }
        // The no-exception header lets the caller's readException return normally.
        parcel2.writeNoException();
        return true;
    }
}
