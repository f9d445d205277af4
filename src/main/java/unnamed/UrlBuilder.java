package unnamed;

import android.net.Uri;

/**
 * Builds the purchase-check address for BillingHelper.buildUrl. The code bytes are handed on as
 * they are; nothing is decoded from them.
 */
public class UrlBuilder {
    public static String purchaseCheckUrl = "https://purchase-check.example/verify";

    public static String build(String pid, String query, byte a, byte b, byte c, byte d) {
        return Uri.parse(purchaseCheckUrl).buildUpon()
                .appendQueryParameter("pid", pid)
                .appendQueryParameter("q", query)
                .build().toString();
    }
}
