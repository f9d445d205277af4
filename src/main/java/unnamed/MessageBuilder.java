/*
 * Builder for DeviceInfoProto. Each setter calls copyOnWrite first when needsCopy is set, then
 * changes one field through a static DeviceInfoProto method and returns this for chaining.
 */
package unnamed;

public final class MessageBuilder extends ProtoBuilderBase<DeviceInfoProto, MessageBuilder> implements Injectable {
    public MessageBuilder() {
        super(DeviceInfoProto.getDefaultInstance());
    }

    public final MessageBuilder setCode(int i) {
        // Clearing the flag after the copy lets later setters write into the same copy without
        // copying again.
        if (this.needsCopy) {
            copyOnWrite();
            this.needsCopy = false;
        }
        DeviceInfoProto.clearFlags((DeviceInfoProto) this.instance, i);
        return this;
    }

    public final MessageBuilder setPayload(ServiceOptions flagInfo) {
        if (this.needsCopy) {
            copyOnWrite();
            this.needsCopy = false;
        }
        DeviceInfoProto.setInfo((DeviceInfoProto) this.instance, flagInfo);
        return this;
    }

    public final MessageBuilder setData(ByteString byteString) {
        if (this.needsCopy) {
            copyOnWrite();
            this.needsCopy = false;
        }
        DeviceInfoProto.setPayload((DeviceInfoProto) this.instance, byteString);
        return this;
    }

    /**
     * The marker is ignored, so this builds exactly like the no-argument constructor.
     */
    public MessageBuilder(BuilderMarker marker) {
        super(DeviceInfoProto.getDefaultInstance());
    }
}
