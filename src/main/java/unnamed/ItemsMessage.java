/*
 * Defines a message type on LiteMessage that holds a string field and a list of ItemEntry values.
 * A single default instance is created and registered with LiteMessage when the class loads.
 * dispatch answers LiteMessage's numbered requests with that instance, new messages, builders or
 * message info.
 */
package unnamed;

import java.util.List;

@Deprecated
public final class ItemsMessage extends LiteMessage<
    ItemsMessage,
    ItemsMessageBuilder>
    implements MessageBase {
    // Field names are looked up by name through the message info.
    private String zzb = "";

    /**
     * Starts as LiteMessage's empty list.
     */
    private MessageList<ItemEntry> zze = LiteMessage.emptyList();

    private static final ItemsMessage DEFAULT_INSTANCE;

    static {
        ItemsMessage defaultInstance = new ItemsMessage();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefault(
                ItemsMessage.class, defaultInstance);
    }

    @Override
    public final Object dispatch(
            int method, Object arg0, Object arg1) {
        // Codes 1, 3, 4, 5 and 6 return, in order, the byte 1, message info built on the default
        // instance with ItemEntry as the list element type, a new empty message, a new builder and
        // the shared default. Any other code returns null.
        switch (method) {
            case 1:
                return (byte) 1;
            case 3: {
                Object[] objects = new Object[]{
                        "",
                        "",
                        ItemEntry.class
                };
                String info = "";
                return LiteMessage.buildMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case 4:
                return new ItemsMessage();
            case 5:
                return new ItemsMessageBuilder(null);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static ItemsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ItemsMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public final List<ItemEntry> getItemsList() {
        return zze;
    }

}
