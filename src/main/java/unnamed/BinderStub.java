/*
 * Implements a Binder object that is also its own interface: the constructor registers it under a
 * descriptor string. Each incoming transaction goes through onTransact. For ordinary call codes,
 * onTransact checks the caller's interface token and then hands the call to dispatchTransaction.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
	public BinderStub(String descriptor) {
		attachInterface(this, descriptor);
	}

	@Override // android.os.IInterface
	public IBinder asBinder() {
		return this;
	}

	@Override // android.os.Binder
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean handled = false;
		// codes above LAST_CALL_TRANSACTION are left to Binder itself
		if (code <= LAST_CALL_TRANSACTION) {
			// Reads the interface token that the caller wrote first and compares it with this
			// object's descriptor; a mismatch throws before any dispatch happens.
			data.enforceInterface(getInterfaceDescriptor());
		} else {
			handled = super.onTransact(code, data, reply, flags);
		}
		// Call codes always reach dispatchTransaction, while higher system codes reach it only
		// when Binder itself returned false for them.
		return handled ? true : dispatchTransaction(code, data, reply, flags);
	}

	public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		throw null;
	}
}
