/*
 * A client proxy that sends calls over the binder under the fitness config interface descriptor.
 */
package unnamed;

import android.os.IBinder;

public final class GoogleFitConfigProxy extends FitnessServiceProxy implements GoogleFitConfigApi {
   public GoogleFitConfigProxy(IBinder binder) {
      super(binder, "com.google.android.gms.fitness.internal.IGoogleFitConfigApi");
   }
}
