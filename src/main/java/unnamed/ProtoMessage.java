/*
 * A message type with a single shared default instance that is registered in the static
 * initializer. dispatch answers numbered requests by returning an initialized flag, message info,
 * a fresh instance, a builder or the default instance.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageBase<ProtoMessage, ProtoMessageBuilder> implements Injectable {
   private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
   private int bitField;

   static {
      // Runs after DEFAULT_INSTANCE is assigned, because static initializers run in textual order,
      // so a non-null instance is registered.
      GeneratedMessageBase.registerDefault(ProtoMessage.class, DEFAULT_INSTANCE);
   }

   public static ProtoMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ProtoMessage getInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dispatch(int method, Object arg, Object extra) {
      Object result;
      // Subtracting 1 shifts the cases, so method 4 reaches case 3 and returns a new ProtoMessage;
      // method 2 and any unknown number return null.
      switch(method - 1) {
      case 0:
         // Returned boxed as a Byte, not an Integer.
         result = (byte)1;
         break;
      case 1:
      default:
         result = null;
         break;
      case 2:
         result = GeneratedMessageBase.buildMessageInfo(DEFAULT_INSTANCE, "", new Object[]{""});
         break;
      case 3:
         result = new ProtoMessage();
         break;
      case 4:
         result = new ProtoMessageBuilder(null);
         break;
      case 5:
         result = DEFAULT_INSTANCE;
      }

      return result;
   }

   public final int getBitField() {
      return this.bitField;
   }
}
