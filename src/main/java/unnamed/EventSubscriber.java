/*
 * Combines EventSource and EventSink and adds adding and removing handlers by event name.
 */
package unnamed;

public interface EventSubscriber extends EventSource, EventSink
{
    void subscribe(String eventName, EventHandler<? super EventSubscriber> onEventListener);

    void unsubscribe(String eventName, EventHandler<? super EventSubscriber> onEventListener);
}
