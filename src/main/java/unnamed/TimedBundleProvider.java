/*
 * Factory whose every get builds a new TimedBundle from the lazily provided device info, the
 * current TimeConfig value and a Clock2.
 */
package unnamed;

public final class TimedBundleProvider implements FactoryInterface {
    public final Lazy<DeviceInfo> deviceInfoProvider;
    public final Lazy<Clock2> appInfoProvider;

    @Override
    public final Object get() {
        // Because of this cast, the device-info Lazy must be a DeviceInfoFactory; any other Lazy
        // throws ClassCastException.
        DeviceInfo deviceInfo = ((DeviceInfoFactory) this.deviceInfoProvider).get();
        Clock2 appInfo = this.appInfoProvider.get();
        return new TimedBundle<>(deviceInfo, TimeConfig.instance.getValue().longValue(), appInfo);
    }

    public TimedBundleProvider(Lazy<DeviceInfo> lazy, Lazy<Clock2> lazy2) {
        this.deviceInfoProvider = lazy;
        this.appInfoProvider = lazy2;
    }
}
