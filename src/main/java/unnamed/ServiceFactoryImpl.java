package unnamed;

/** Creates a {@link ComponentFactory} from the shared configuration and the provided clock. */
public final class ServiceFactoryImpl implements FactoryInterface {
  public final Lazy<ApplicationConfig> appProvider;

  public final Lazy<Clock> clockProvider;

  public ServiceFactoryImpl(Lazy<ApplicationConfig> appProvider, Lazy<Clock> clockProvider) {
    this.appProvider = appProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public final Object get() {
    // The config is read from Globals, so it must be set before get runs.
    ApplicationConfig app = Globals.applicationConfig;
    Preconditions2.checkNotNull(app);
    // The clock provider is queried again on every get call.
    return new ComponentFactory(app, clockProvider.get());
  }
}
