/*
 * Relays onEvent to the given listener set by passing a method reference to the base class's
 * notifyListeners.
 */
package unnamed;

import java.util.Set;

public final class ListenerBroadcaster2 extends AbstractListenerSet<EventCallback> implements EventCallback
{
    public ListenerBroadcaster2(Set<ConfigWrapper<EventCallback>> listeners)
    {
        super(listeners);
    }

    @Override
    public final void onEvent()
    {
        this.notifyListeners(EventCallback::onEvent);
    }
}
