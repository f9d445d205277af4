package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for binder service interfaces; subclasses handle calls in
 * {@link #handleTransaction}.
 */
public class BinderStub2 extends Binder implements IInterface {

    public BinderStub2(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean handled = false;
        // Codes up to LAST_CALL_TRANSACTION are call transactions, and their data must begin with this
        // interface descriptor or enforceInterface throws. Higher codes go to Binder first.
        if (code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
        } else {
            handled = super.onTransact(code, data, reply, flags);
        }
        // Anything Binder did not handle falls through to handleTransaction.
        if (!handled) {
            handled = handleTransaction(code, data, reply, flags);
        }
        return handled;
    }

    /**
     * Subclasses must override this; the base version throws NullPointerException.
     */
    public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
