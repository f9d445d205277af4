/*
 * Listener set for EventCallback: notifyFirst invokes onStop and notifySecond invokes onStart on
 * its listeners through the base class's notifyListeners.
 */
package unnamed;

import java.util.Set;

public final class KvListenerSet extends AbstractListenerSet<EventCallback> {
    public KvListenerSet(Set<ConfigWrapper<EventCallback>> set) {
        super(set);
    }

    public final void notifyFirst() {
        notifyListeners(EventCallback::onStop);
    }

    public final void notifySecond() {
        notifyListeners(EventCallback::onStart);
    }
}
