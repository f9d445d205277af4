/*
 * Relays connection callbacks to a listener set. Each callback wraps its argument in a consumer,
 * or uses a method reference, and hands it to notifyListeners from AbstractListenerSet. The
 * constructor also passes the observer and executor to initialize.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.Executor;

public final class ListenerBroadcaster extends AbstractListenerSet<ConnectionCallback> implements ConnectionCallback
{
    public ListenerBroadcaster(ListenerRegistry observer, Set<ConfigWrapper<ConnectionCallback>> listeners, Executor executor)
    {
        super(listeners);
        this.initialize(observer, executor);
    }

    @Override
    public final void onConnected(SessionInfo sessionInfo)
    {
        this.notifyListeners(new ConnectedConsumer(sessionInfo));
    }

    @Override
    public final void onFailed(AdErrorParcel adError)
    {
        this.notifyListeners(new ConsumerAdapter(adError));
    }

    @Override
    public final void onClosed()
    {
        this.notifyListeners(ConnectionCallback::onClosed);
    }
}
