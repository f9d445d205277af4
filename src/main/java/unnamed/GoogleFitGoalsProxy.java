package unnamed;

import android.os.IBinder;

/**
 * Client proxy for the IGoogleFitGoalsApi binder interface.
 */
public final class GoogleFitGoalsProxy
        extends RemoteServiceProxy2 implements IGoogleFitGoalsApi {

    public GoogleFitGoalsProxy(IBinder binder) {
        // This string must match the remote interface descriptor exactly, or the service's
        // enforceInterface rejects the call.
        super(binder, "com.google.android.gms.fitness.internal.IGoogleFitGoalsApi");
    }
}
