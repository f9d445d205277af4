package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import evmero.mibandmaster.R;

/**
 * In-app purchase through the store of phones without Google Play. That store's SDK is not part
 * of this build, so every call reports that the purchase service is not available and nothing
 * is bought or restored.
 */
public class PurchaseHelper {
    public static void startPurchase(Activity activity) {
        AppUtils.logInfo("PurchaseHelper.startPurchase not available");
        if (activity != null) {
            AppUtils.showToast(activity.getApplicationContext(), R.string.purchase_not_available, Toast.LENGTH_LONG);
        }
    }

    public static void handlePurchaseResult(Intent data, Activity activity) {
        AppUtils.logInfo("PurchaseHelper.handlePurchaseResult not available");
    }

    public static void queryOwnedPurchases() {
        AppUtils.logInfo("PurchaseHelper.queryOwnedPurchases not available");
    }
}
