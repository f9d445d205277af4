/*
 * Builds a ServiceClient from the context, looper, settings and connection listeners passed in;
 * the SyntheticMarker constructor only delegates to the no-argument one.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientFactory extends ClientApi.ClientBuilder {
    @Override
    public final ClientApi.ClientInstance buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ClientContext.ConnectionCallbacks connectionCallbacks, ClientContext.ConnectionFailedListener connectionFailedListener) {
        // Because of this cast, options must be an ApiOptions.Options, or a ClassCastException is
        // thrown.
        ClientApi.ApiOptions.Options apiOptions = (ClientApi.ApiOptions.Options) options;
        return new ServiceClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener, null);
    }

    public ClientFactory()
    {
    }

    public ClientFactory( SyntheticMarker marker)
    {
        this();
    }

}
