/*
 * Builder for ProtoMessage2 messages, started from ProtoMessage2's default instance through the
 * superclass.
 */
package unnamed;

public final class ProtoBuilder2 extends MessageBuilder<ProtoMessage2, ProtoBuilder2>
    implements MessageBase {

  public ProtoBuilder2(BuilderToken token) {
    super(ProtoMessage2.defaultInstance());
  }
}
