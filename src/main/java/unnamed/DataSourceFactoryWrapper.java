/*
 * A StatusProvider that creates a ProviderImpl with the given user agent. Each provideResult call
 * wraps that provider's result in a ProviderDataSource with the application context.
 */
package unnamed;

import android.content.Context;

public final class DataSourceFactoryWrapper implements StatusProvider {
    public final Context appContext;
    public final StatusProvider delegate;

    public DataSourceFactoryWrapper(Context context, String str, LoadEventListener loadEventListener) {
        ProviderImpl provider = new ProviderImpl();
        provider.setUserAgent(str);
        this.appContext = context.getApplicationContext();
        this.delegate = provider;
    }

    @Override
    public final StreamSource provideResult() {
        return new ProviderDataSource(this.appContext, ((ProviderImpl) this.delegate).provideResult());
    }
}
