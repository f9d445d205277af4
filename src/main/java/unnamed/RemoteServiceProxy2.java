/*
 * Client side of a binder interface: createRequestParcel starts a request with the interface
 * descriptor, and the two transact helpers send it either synchronously or one-way, recycling the
 * request parcel afterwards.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteServiceProxy2 implements IInterface {
    public final String descriptor;
    public final IBinder remote;

    public RemoteServiceProxy2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public final Parcel createRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    public final void transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, reply, 0);
            // Any exception the remote side wrote into the reply is rethrown here as a local
            // exception.
            reply.readException();
        } finally {
            // The parcels are recycled even when transact throws, so callers must not touch the
            // request parcel after this call.
            parcel.recycle();
            reply.recycle();
        }
    }

    public final void transactOneway(int code, Parcel parcel) throws RemoteException {
        try {
            this.remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
