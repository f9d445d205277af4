/*
 * Static helpers that turn an event name and a payload into calls on a JsBridgeCallback. Two of
 * them build a JavaScript statement as text and hand it to the callback's onError method. The
 * other two pass JSON on through onEvent or onJsonEvent.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AfmaEventDispatcher {

    public static void dispatchJson(JsBridgeCallback jsBridgeCallback, String str, JSONObject jSONObject) {
        jsBridgeCallback.onEvent(str, jSONObject.toString());
    }

    /**
     * Builds str(str2); for example "f" and "1" give "f(1);". The extra capacity of 3 covers the
     * two brackets and the semicolon, and String.valueOf keeps a null str2 from failing there;
     * StringBuilder then appends it as "null".
     */
    public static void invokeJsFunction(JsBridgeCallback jsBridgeCallback, String str, String str2) {
        StringBuilder sb = new StringBuilder(str.length() + 3 + String.valueOf(str2).length());
        sb.append(str);
        sb.append("(");
        sb.append(str2);
        sb.append(");");
        jsBridgeCallback.onError(sb.toString());
    }

    public static void dispatchAfmaEvent(JsBridgeCallback jsBridgeCallback, String str, JSONObject jSONObject) {
        String jSONObject2 = jSONObject.toString();
        StringBuilder sb = new StringBuilder();
        // Falling back to an empty function makes the statement do nothing instead of failing when
        // window.AFMA_ReceiveMessage is undefined.
        sb.append("(window.AFMA_ReceiveMessage || function() {})('");
        sb.append(str);
        sb.append("',");
        sb.append(jSONObject2);
        sb.append(");");
        String sb2 = sb.toString();
        AdLogger.debug(String.valueOf(sb2).length() != 0 ? "Dispatching AFMA event: ".concat(String.valueOf(sb2)) : new String("Dispatching AFMA event: "));
        jsBridgeCallback.onError(sb.toString());
    }

    public static void dispatchMapEvent(JsBridgeCallback jsBridgeCallback, String str, Map map) {
        JSONObject jsonObject;
        try {
            jsonObject = zzs.zzc().zzf(map);
        } catch (JSONException e) {
            // A map that cannot be converted is dropped after the warning, and nothing reaches the
            // callback.
            AdLogger.warn("Could not convert parameters to JSON.");
            return;
        }
        jsBridgeCallback.onJsonEvent(str, jsonObject);
    }
}
