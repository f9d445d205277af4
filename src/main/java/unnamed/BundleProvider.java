/*
 * Supplies a future BundleResult by submitting a task on the dispatcher that wraps the stored
 * arguments.
 */
package unnamed;

import android.os.Bundle;

public final class BundleProvider implements ProviderInterface<BundleResult> {
   public final ApplicationConfig dispatcher;
   public final Bundle args;

   public BundleProvider(ApplicationConfig dispatcher, Bundle args) {
      this.dispatcher = dispatcher;
      this.args = args;
   }

   @Override
   public final ResultFuture<BundleResult> get() {
      // Copying both fields into locals means the lambda captures only these values, not this
      // provider.
      ApplicationConfig executor = this.dispatcher;
      Bundle bundle = this.args;
      return executor.submit(() -> {
         return new BundleResult(bundle);
      });
   }
}
