/*
 * Supplies a new ExecutorSession on each get call. The session is built from a context and a name
 * read from two injected providers, plus the application config held in Globals, which goes
 * through AckEvent.assertFinalized first.
 */
package unnamed;

import android.content.Context;

public final class ExecutorSessionProvider implements ValueSupplier {
  public final Lazy<AdSessionConfig> configProvider;
  public final Lazy<Context> contextProvider;
  public final Lazy<String> nameProvider;
  public final Lazy<ApplicationConfig> executorProvider;

  public ExecutorSessionProvider(
      Lazy<AdSessionConfig> configProvider,
      Lazy<Context> contextProvider,
      Lazy<String> nameProvider,
      Lazy<ApplicationConfig> executorProvider) {
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public final Object get() {
    // The providers are cast to ContextSupplier and NameSupplier, so they must implement those
    // types or this throws ClassCastException.
    Context contextInstance = ((ContextSupplier) contextProvider).provideContext();
    final String packageName = ((NameSupplier) nameProvider).provideName();
    ApplicationConfig executor = Globals.applicationConfig;
        AckEvent.assertFinalized(executor);
    // Nothing is cached, so every call builds a fresh session.
    return new ExecutorSession(/*config*/ null, contextInstance, packageName, executor);
  }
}
