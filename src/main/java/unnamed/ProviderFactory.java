/*
 * A factory that pulls a fresh value from each of its two providers on every get and builds a new
 * ModuleProvider from them; create does the same build without a factory instance.
 */
package unnamed;

public final class ProviderFactory implements ValueSupplier {
   public final InstanceProvider<ApplicationConfig> primaryProvider;
   public final InstanceProvider<ContextHolder> secondaryProvider;

   public ProviderFactory(InstanceProvider<ApplicationConfig> primary, InstanceProvider<ContextHolder> secondary) {
      this.primaryProvider = primary;
      this.secondaryProvider = secondary;
   }

   public static ModuleProvider create(ApplicationConfig config, ContextHolder holder) {
      return new ModuleProvider(config, holder);
   }

   @Override
   public final Object get() {
      // Nothing is cached, so each call makes a new ModuleProvider.
      return create(this.primaryProvider.get(), this.secondaryProvider.get());
   }
}
