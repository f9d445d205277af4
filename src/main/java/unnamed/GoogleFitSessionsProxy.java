/*
 * Binder client proxy for the remote interface named in the constructor: insert writes the session
 * into a fresh request parcel and sends it as transaction code 3.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

    public final class GoogleFitSessionsProxy extends RemoteServiceProxy2 implements GoogleFitSessionsApi {

        public GoogleFitSessionsProxy(IBinder service) {
            super(service, "com.google.android.gms.fitness.internal.IGoogleFitSessionsApi");
        }

        @Override public final void insert(Session session) throws RemoteException {
            Parcel parcel = createRequestParcel();
            ParcelUtil.writeParcelable(parcel, session);
            transactAndRead(3, parcel);
        }

    }
