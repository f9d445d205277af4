/*
 * Delivers a stored AdErrorParcel to a listener. accept casts the listener to AdEventListener and
 * calls onAdError, so any other listener type throws ClassCastException.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteCallConsumer implements RemoteConsumer {
    public final AdErrorParcel remoteCall;

    public RemoteCallConsumer(AdErrorParcel adErrorParcel) {
        this.remoteCall = adErrorParcel;
    }

    @Override
    public final void accept(Object listener) throws RemoteException {
        AdErrorParcel remoteCall = this.remoteCall;
        ((AdEventListener) listener).onAdError(remoteCall);
    }
}
