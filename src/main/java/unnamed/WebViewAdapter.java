/*
 * Contract for creating and managing ad view objects that are tied to a WebView. It covers an
 * availability check and a version query, and four creation variants that take more arguments each
 * time, such as a target, size, listener and extra string. It also covers calls to attach or
 * detach a native view and to add or remove a listener on a created object.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public interface WebViewAdapter {

    boolean isEnabled(Context context);

    String getVersion(Context context);

    AdObject createBasicView(String id, WebView webView, String scope, String owner, String source);

    AdObject createPreviewView(String id, WebView webView, String scope, String owner, String source, String target);

    AdObject createAdView(String id, WebView webView, String scope, String owner, String source, String target, AdSize adSize, AdListener adListener, String extra);

    AdObject createInterstitialView(String id, WebView webView, String scope, String owner, String source, AdSize adSize, AdListener adListener, String extra);

    void attachView(AdObject adObject, View view);

    void detachView(AdObject adObject, View view);

    void attachListener(AdObject adObject);

    void removeListener(AdObject adObject);
}
