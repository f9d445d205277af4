/*
 * Builder seeded with a fresh ProtoMessage2.create() instance; the source argument is not read.
 */
package unnamed;

public final class MessageBuilder2 extends ProtoBuilderBase<ProtoMessage2, MessageBuilder2>
        implements Injectable {

    public MessageBuilder2(ProtoSource source) {
        super(ProtoMessage2.create());
    }
}
