/*
 * Builds Record messages by chained setters. Each setter calls copyOnWrite when isBuilt is set and
 * clears the flag before writing through Record's static setter into instance. Both constructors
 * start from Record's default instance.
 */
package unnamed;

public final class RecordBuilder extends ProtoBuilder<Record, RecordBuilder> implements Injectable {
    public RecordBuilder() {
        super(Record.getDefaultInstance());
    }

    public RecordBuilder(RecordAccess access) {
        super(Record.getDefaultInstance());
    }

    public final RecordBuilder setCount(int i) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setCount((Record) instance, i);
        return this;
    }

    public final RecordBuilder setSegment(AesCtrKey aesCtrKey) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setSegment((Record) instance, aesCtrKey);
        return this;
    }

    public final RecordBuilder setSource(KeyProtoMessage keyProtoMessage) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setSource((Record) instance, keyProtoMessage);
        return this;
    }
}
