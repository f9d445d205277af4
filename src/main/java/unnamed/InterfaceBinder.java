/*
 * Binder that registers itself under a descriptor and routes incoming transactions to
 * dispatchTransaction. Call codes up to LAST_CALL_TRANSACTION must carry the matching interface
 * token before dispatch. Higher codes go first to Binder's own handling and reach
 * dispatchTransaction only when that returns false.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for binder-based implementation.
 */
public class InterfaceBinder extends Binder implements IInterface {

    public InterfaceBinder(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handledBySuper = false;
        if (code <= LAST_CALL_TRANSACTION) {
            // enforceInterface throws a SecurityException when the caller's token does not match,
            // so such calls never reach dispatchTransaction.
            data.enforceInterface(this.getInterfaceDescriptor());
        } else {
            handledBySuper = super.onTransact(code, data, reply, flags);
        }

        if (handledBySuper) {
            return true;
        }

        return dispatchTransaction(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }
}
