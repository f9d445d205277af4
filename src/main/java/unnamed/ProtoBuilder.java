/*
 * A builder for BuiltMessage that starts from its default instance; the marker argument is not
 * read.
 */
package unnamed;

public final class ProtoBuilder extends ProtoBuilderBase<BuiltMessage, ProtoBuilder> implements Injectable {
   public ProtoBuilder(AccessMarker marker) {
      super(BuiltMessage.getDefaultInstance());
   }
}
