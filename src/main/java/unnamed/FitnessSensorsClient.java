/*
 * Ties a binder to the fitness sensors interface descriptor through RemoteServiceProxy2's
 * constructor.
 */
package unnamed;

import android.os.IBinder;

public final class FitnessSensorsClient extends RemoteServiceProxy2 implements RemoteCallback {

    public FitnessSensorsClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.fitness.internal.IGoogleFitSensorsApi");
    }
}
