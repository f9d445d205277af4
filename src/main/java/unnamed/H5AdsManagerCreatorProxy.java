/*
 * Client-side binder proxy that asks a remote H5 ads manager creator for a manager and returns it
 * as a ResultCallback.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class H5AdsManagerCreatorProxy extends BaseBinderProxy implements H5AdsManagerCreator {
    public H5AdsManagerCreatorProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.h5.client.IH5AdsManagerCreator");
    }

    @Override
    public final ResultCallback createAdsManager(AdObject adObject, RemoteConfigService configService, int version, RemoteMessageSender messageSender) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, adObject);
        ParcelHelper.writeInterface(data, configService);
        // Values are written in the order the remote side reads them, and this fixed int sits
        // between the config service and the message sender.
        data.writeInt(211512000);
        ParcelHelper.writeInterface(data, messageSender);
        // Transaction code 1 selects the create call; the reply holds the manager's binder, or
        // null when the remote side returns none.
        Parcel reply = transact(1, data);
        ResultCallback resultCallback = null;
        IBinder strongBinder = reply.readStrongBinder();
        if (strongBinder != null) {
            // A binder from the same process yields its local object directly, while a remote one
            // is wrapped in H5AdsManagerProxy.
            IInterface localInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.h5.client.IH5AdsManager");
            resultCallback = localInterface instanceof ResultCallback ? (ResultCallback) localInterface : new H5AdsManagerProxy(strongBinder);
        }
        reply.recycle();
        return resultCallback;
    }
}
