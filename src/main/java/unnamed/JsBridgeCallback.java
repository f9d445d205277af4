/*
 * Joins the message-sink and event-sink interfaces into one callback for errors and for named
 * events carried as JSON or as strings.
 */
package unnamed;

import org.json.JSONObject;

public interface JsBridgeCallback extends JsMessageSink, JsEventSink
{	
	@Override
	void onError(String error);

	@Override
	void onEventJson(String eventName, JSONObject eventData);

	@Override
	void onEvent(String eventName, String eventData);
	
}
