/*
 * A message type with a text field and a byte-sequence field that shares one registered default
 * instance. Its dispatch answers numbered requests in the same way: an initialized flag, message
 * info, a new instance, a builder or the default instance, and the getters return the stored
 * fields.
 */
package unnamed;

public final class ProtoMessageWithText extends GeneratedMessageBase<ProtoMessageWithText, ProtoMessageWithTextBuilder> implements Injectable {
   private static final ProtoMessageWithText DEFAULT_INSTANCE = new ProtoMessageWithText();
   private int bitField;
   private String text = "";
   private ByteSequence data;

   static {
      // The field initializer above runs first, so the registration always sees a constructed
      // instance.
      GeneratedMessageBase.registerDefault(ProtoMessageWithText.class, DEFAULT_INSTANCE);
   }

   public ProtoMessageWithText() {
      // Gives every new instance a non-null data value, including the default instance.
      this.data = ByteSequence.EMPTY;
   }

   public static ProtoMessageWithText getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ProtoMessageWithText getInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dispatch(int method, Object arg, Object extra) {
      Object result;
      // Cases are shifted by 1: method 5 reaches case 4 and returns a new builder, and method 6
      // returns the shared default.
      switch(method - 1) {
      case 0:
         result = (byte)1;
         break;
      case 1:
      default:
         result = null;
         break;
      case 2:
         // The message info is built against the default instance, not against this receiver.
         result = GeneratedMessageBase.buildMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
         break;
      case 3:
         result = new ProtoMessageWithText();
         break;
      case 4:
         result = new ProtoMessageWithTextBuilder(null);
         break;
      case 5:
         result = DEFAULT_INSTANCE;
      }

      return result;
   }

   public final String getText() {
      return this.text;
   }

   public final ByteSequence getData() {
      return this.data;
   }
}
