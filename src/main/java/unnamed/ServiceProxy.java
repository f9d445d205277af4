/*
 * Base for binder proxies. newRequestParcel returns a parcel headed by the interface descriptor.
 * transact sends that parcel with the given code, rethrows any exception the remote side wrote
 * into the reply, and recycles both parcels.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface
{
    public final IBinder binder;
    public final String descriptor;

    public ServiceProxy(IBinder binder, String descriptor)
    {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder()
    {
        return binder;
    }

    public final Parcel newRequestParcel()
    {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    public final void transact(int index, Parcel parcel) throws RemoteException
    {
        Parcel response = Parcel.obtain();
        try
        {
            // Flags 0 make this a blocking two-way call that waits for the reply.
            binder.transact(index, parcel, response, 0);
            response.readException();
        }
        finally
        {
            parcel.recycle();
            response.recycle();
        }
    }
}
