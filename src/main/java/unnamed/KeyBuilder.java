/*
 * Builds a KeyMessage, starting from its default instance. Each setter copies the shared instance
 * once before the first change, writes through KeyMessage's static setters and returns this, so
 * calls can be chained.
 */
package unnamed;

public final class KeyBuilder extends ProtoBuilderBase<KeyMessage, KeyBuilder> implements Injectable
{
    public KeyBuilder()
    {
        super(KeyMessage.getDefaultInstance());
    }

    public final KeyBuilder setStatus(int status)
    {
        // needsCopy is cleared after copying, so later setters change the same private copy
        // instead of copying again.
        if (needsCopy)
        {
            copyOnWrite();
            needsCopy = false;
        }
        KeyMessage.setStatus((KeyMessage) instance, status);
        return this;
    }

    public final KeyBuilder setPayload(ProtoBytes payload)
    {
        if (needsCopy)
        {
            copyOnWrite();
            needsCopy = false;
        }
        KeyMessage.setPayload((KeyMessage) instance, payload);
        return this;
    }

    public final KeyBuilder setOptions(VersionedMessage options)
    {
        if (needsCopy)
        {
            copyOnWrite();
            needsCopy = false;
        }
        KeyMessage.setOptions((KeyMessage) instance, options);
        return this;
    }
}
