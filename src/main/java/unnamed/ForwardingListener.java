/*
 * Wraps a handler so that each event reaching handle is passed on with the stored source
 * subscriber instead of the event data. The headers map is passed along unchanged.
 */
package unnamed;

import java.util.Map;

public final class ForwardingListener implements EventHandler
{

    public final ForwardingSubscriber source;
    public final EventHandler<? super EventSubscriber> listener;

    public ForwardingListener(ForwardingSubscriber source, EventHandler listener)
    {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public final void handle(Object eventData, Map webViewHeaders)
    {
        {
            AdWebView event = (AdWebView) eventData;
            this.listener.handle(this.source, webViewHeaders);
        }
    }
}
