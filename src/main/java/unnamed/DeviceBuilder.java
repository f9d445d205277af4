/*
 * Builder for DeviceInfo messages, started from DeviceInfo's shared default instance.
 */
package unnamed;

public final class DeviceBuilder extends ProtoBuilder<DeviceInfo, DeviceBuilder> implements Injectable {
    public DeviceBuilder(DeviceInfoToken token) {
        super(DeviceInfo.getDefaultInstance());
    }
}
