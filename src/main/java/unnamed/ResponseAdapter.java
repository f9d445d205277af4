/*
 * Bridges a JSON response listener to a SettableFuture. A response completes the future with the
 * JSON object, and an error fails it with a ResponseException that carries the message when there
 * is one.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseAdapter implements JsonResponseListener {
    public final SettableFuture callback;
    public final ActiveViewUpdater listener;

    public ResponseAdapter(ActiveViewUpdater listener, SettableFuture callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void onError(String str) {
        // A null message gets the no-argument exception. Any IllegalStateException raised by the
        // future is caught and ignored.
        try {
            if (str == null) {
                this.callback.setException(new ResponseException());
            } else {
                this.callback.setException(new ResponseException(str));
            }
        } catch (IllegalStateException unused) {
        }
    }

    @Override
    public final void onResponse(JSONObject object) {
        try {
            // lets the compiler accept the JSONException handler below
            if (false) {
                throw (JSONException) null;
            }
            // The future completes with the received object unchanged; an IllegalStateException
            // from set is caught and ignored.
            this.callback.set(object);
        } catch (IllegalStateException unused) {
        } catch (JSONException e) {
            this.callback.setException(e);
        }
    }
}
