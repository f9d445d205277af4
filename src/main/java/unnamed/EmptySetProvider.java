/*
 * Supplies the shared immutable empty set; the stored module plays no part in get.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetProvider implements ValueSupplier {
   public final ServiceModule module;

   public EmptySetProvider(ServiceModule module) {
      this.module = module;
   }

   @Override
   public final Object get() {
      Set set = Collections.emptySet();
      // The check passes for the empty set, which is never null.
      ProvisionChecks.checkNotNull(set);
      return set;
   }
}
