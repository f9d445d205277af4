/*
 * Client-side proxy that forwards fitness requests to a remote binder service, identified by its
 * interface descriptor.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class GoogleFitHistoryProxy extends RemoteServiceProxy2 implements GoogleFitHistoryApi {
    @Override
    public final void sendRequest(FitnessRequest request) throws RemoteException {
        Parcel parcel = this.createRequestParcel();
        ParcelUtil.writeTo(parcel, request);
        this.transactAndRead(2, parcel);
    }

    public GoogleFitHistoryProxy(IBinder iBinder) {
        super(iBinder,"com.google.android.gms.fitness.internal.IGoogleFitHistoryApi");
    }
}
