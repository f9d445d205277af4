/*
 * Provides a DeviceInfoBundleAppender future by submitting DeviceInfoTask.INSTANCE to the injected
 * ApplicationConfig on every provide() call.
 */
package unnamed;

public final class TokenProviderFactory implements ProviderInterface<DeviceInfoBundleAppender> {
    public final ApplicationConfig provider;

    public TokenProviderFactory(ApplicationConfig asyncProvider) {
        this.provider = asyncProvider;
    }

    @Override
    public final ListenableFuture<DeviceInfoBundleAppender> provide() {
        return this.provider.submit(DeviceInfoTask.INSTANCE);
    }
}
