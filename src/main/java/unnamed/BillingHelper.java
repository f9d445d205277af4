/*
 * Runs the app's in-app purchase flow with the Google Play Billing library and turns a confirmed
 * purchase into the app's pro state. startBillingConnection builds the shared static client and
 * registers this instance as its purchase listener. On connect it replays owned purchases, while
 * launchPurchaseFlow starts a new purchase whose outcome arrives in onPurchasesUpdated. Both paths
 * pull the id and signature out of the purchase JSON into static fields and hand them to
 * verifyPurchaseAsync on a background thread. BandController.isValidPair then decides whether pro
 * is applied, and showDiscountPopup queries two product prices to open the buy screen.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import evmero.mibandmaster.BuyProPopup;
import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper implements PurchasesUpdatedListener
{
    /**
     * These shown values feed BandController.level as offsetP + offsetT - offsetR once pro is
     * confirmed; with the initial values that is 28 + 50 - 79 = -1.
     */
    public static int offsetO = 20;
    public static int offsetP = 28;
    public static int offsetQ = 45;
    public static int offsetR = 79;
    public static int offsetS = 201;
    public static int offsetT = 50;
    public static int offsetU = 412;
    /** The weather provider's offsets; no value for them is given. */
    public static int offsetMain, offsetBase, offsetLow, offsetTail, offsetHigh, offsetExtra;

    /**
     * Set only after the owned-purchase query on connect succeeds and every returned purchase has
     * been processed.
     */
    public static boolean setupComplete;
    public static String configValue = "";
    /**
     * Callers clear this flag before starting verification, and verifyPurchaseAsync sets it to
     * true before its worker thread starts, so the check that follows sees the flag from that
     * call.
     */
    public static boolean purchaseInProgress;
    /**
     * Static and shared by every method here; rebuilt by startBillingConnection and null until
     * that has run.
     */
    public static BillingClient billingClient;
    /**
     * Holds the id from the most recently parsed purchase; its length is what
     * BandController.isValidPair is checked against.
     */
    public static String purchaseId = "";
    public static String purchaseSignature = "";
    /**
     * Becomes true once a purchase reports the pending state, and from then on launchPurchaseFlow
     * refuses to start a new purchase.
     */
    public static boolean purchasePending = false;

    /**
     * Passed to PacketUtils and UrlBuilder; loadConfig and resetKeyPartA overwrite these before
     * each use.
     */
    public static byte keyPartA = 33;
    public static byte keyPartB = 101;
    public static byte keyPartC = 52;
    public static byte keyPartD = 108;
    public static int modeG = 6;
    public static int modeH = 15;

    /**
     * JSON key names used to read the product id, purchase token and signature from a purchase's
     * original JSON.
     */
    public static String pidKeyName = new String(new byte[] {});
    public static String tokenKeyName = new String(new byte[] {});
    public static String signatureKeyName = new String(new byte[] {});

    /**
     * Recomputes MainService.serviceStarted from the stored purchase id's length and refreshes the
     * menu header; a messageId of 0 updates the state without a toast, which the startup replay
     * uses.
     */
    public static void showProMessage(int messageId)
    {
        MainService.serviceStarted = BandController.isValidPair(BandController.limit, purchaseId.length());
        AppUtils.logInfo("" + MainService.serviceStarted);
        MainActivity.updateMenuHeader();
        if (messageId != 0) AppUtils.showToast(MainService.appContext, messageId, 0);
    }

    /**
     * Starts a purchase asynchronously and always returns null; success or failure of the actual
     * payment is reported later to onPurchasesUpdated through the listener registered in
     * startBillingConnection.
     */
    public static PendingIntent launchPurchaseFlow(String pid)
    {
        AppUtils.logInfo("Billing.BuyPRO");
        if(MainService.appContext == null)
        {
            String text = "Billing.BuyPRO MainService.mContext == null";
            AppUtils.logError(text);
            return null;
        }
        // With no client the user is told to retry while initBillingService is called; this call
        // still returns, so the purchase is not resumed automatically.
        if(billingClient == null)
        {
            AppUtils.logError("Billing.BuyPRO mNewBillingClient == null");
            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.buy_error) + ": Google Play service is not initialized, try to press Settings - Exit and run app again!", 1);
            MainService.initBillingService();
            return null;
        }
        // Blocks a second purchase while Play still holds a pending one, so the same product is
        // not bought twice.
        if(purchasePending)
        {
            AppUtils.logInfo("Billing.BuyPRO isPending");
            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.purchase_pending), 1);
            return null;
        }
        // Product details must be fetched first because BillingFlowParams is built from a
        // SkuDetails object, not from the id string.
        List<String> skuList = new ArrayList<>();
        skuList.add(pid);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList)
            {
                int responseCode = result.getResponseCode();
                // Any code other than 0 (OK) is shown to the user through errorCodeName, for
                // example 2 as SERVICE_UNAVAILABLE.
                if (responseCode != 0)
                {
                    AppUtils.logError("Billing.BuyPRO RESPONSE_CODE=" + responseCode);
                    AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.buy_error) + ": " + errorCodeName(responseCode));
                    return;
                }
                if(skuDetailsList == null)
                {
                    AppUtils.logError("Billing.BuyPRO skuDetailsList == null");
                    AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.buy_error) + ": skuDetailsList == null");
                    return;
                }
                SkuDetails mDetails = null;
                // Keeps the last entry whose id equals pid, so a list that omits the requested
                // product still ends in the error branch below.
                for(SkuDetails skuDetails : skuDetailsList) if(skuDetails.getSku().equals(pid)) mDetails = skuDetails;
                if(mDetails == null)
                {
                    AppUtils.logError("Billing.BuyPRO skuDetails == null");
                    AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.buy_error) + ": skuDetails == null");
                    return;
                }
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(mDetails).build();
                // The billing UI needs a foreground Activity; without one the request is only
                // logged and nothing is shown.
                if(MainActivity.activity != null)
                {
                    int responseCode2 = billingClient.launchBillingFlow(MainActivity.activity, flowParams).getResponseCode();
                    if (responseCode2 != 0)
                    {
                        AppUtils.logError("Billing.BuyPRO RESPONSE_CODE2=" + responseCode2);
                        // Code 7 is ITEM_ALREADY_OWNED in the billing library; it gets the restart
                        // message instead of a generic error.
                        if(responseCode2 == 7)
                        {
                            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.need_restart), 1);
                            return;
                        }
                        AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.buy_error) + ": (2) " + errorCodeName(responseCode2));
                    }
                }
                else AppUtils.logError("Billing.BuyPRO MainActivity.mActivity == null");
            }
        };
        billingClient.querySkuDetailsAsync(params.build(), listener);
        return null;
    }

    /**
     * Called by the billing client for purchases started by launchPurchaseFlow; a non-OK code,
     * including a user cancel, is only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list)
    {
        int responseCode = result.getResponseCode();
        if (responseCode != 0)
        {
            String text = "Billing.onPurchasesUpdated != OK, responseCode=" + responseCode;
            AppUtils.logError(text);
            return;
        }
        if (list == null)
        {
            String text = "Billing.onPurchasesUpdated purchases == null";
            AppUtils.logError(text);
            return;
        }
        for (Purchase p : list) {
            // Purchase state 2 is PENDING and 1 is PURCHASED; any other state is ignored.
            if ((p.getPurchaseState()) == 2) {
                purchasePending = true;
                AppUtils.logInfo("Billing.onPurchasesUpdated state = PENDING");
                AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.purchase_pending), 1);
            } else if (p.getPurchaseState() == 1) {
                AppUtils.logInfo("Billing.onPurchasesUpdated state = PURCHASED");
                // Play refunds purchases that stay unacknowledged, so each newly purchased item is
                // acknowledged before it is verified.
                if (!p.isAcknowledged()) acknowledgePurchase(p);
                // The token falls back to this placeholder when it cannot be read, and
                // verification still goes ahead with it.
                String token = "aaa";
                try {
                    JSONObject info = new JSONObject(p.getOriginalJson());
                    token = info.getString(tokenKeyName);
                } catch (JSONException e) {
                    AppUtils.logError("Billing.onPurchasesUpdated JSONException1 " + e.getMessage());
                }
                // A failure here returns from the whole callback, so later purchases in the same
                // list are not processed.
                try {
                    JSONObject info = new JSONObject(p.getOriginalJson());
                    purchaseId = info.getString(pidKeyName);
                    purchaseSignature = info.getString(signatureKeyName);
                } catch (JSONException e) {
                    AppUtils.logError("Billing.onPurchasesUpdated JSONException2 " + e.getMessage());
                    return;
                }
                // Verification and the pro update happen only when the id length passes
                // BandController.isValidPair.
                if (BandController.isValidPair(BandController.limit, purchaseId.length())) {
                    purchaseInProgress = false;
                    verifyPurchaseAsync(token, purchaseId, purchaseSignature);
                    if (!purchaseInProgress) return;
                    BandController.level = offsetP + offsetT - offsetR;
                    showProMessage(R.string.pro_bought);
                    AppUtils.logInfo("SQLite version=" + BandController.level);
                    // The connection is closed once pro is applied; a later purchase needs
                    // startBillingConnection to run again.
                    if (billingClient != null) billingClient.endConnection();
                }
            }
        }
    }
    /**
     * Relies on billingClient being non-null; the acknowledgement result is only logged and is not
     * retried.
     */
    public final void acknowledgePurchase(Purchase purchase)
    {
        AppUtils.logInfo("Billing.AcknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener listener = result -> AppUtils.logInfo("Billing.AcknowledgePurchase " + result.getResponseCode());
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Any earlier client is ended and dropped first so only one connection, with this instance as
     * listener, stays active.
     */
    public void startBillingConnection()
    {
        if (billingClient != null)
        {
            if (billingClient.isReady()) billingClient.endConnection();
            billingClient = null;
        }
        // enablePendingPurchases lets Play deliver pending purchases, which reach
        // onPurchasesUpdated with state 2.
        billingClient = BillingClient.newBuilder(MainService.appContext).enablePendingPurchases().setListener(this).build();
        BillingClientStateListener clientStateListener = new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult result)
            {
                AppUtils.logInfo("Billing.onBillingSetupFinished " + result.getResponseCode());
                if (result.getResponseCode() == 0)
                {
                    // Reads the in-app purchases Play already records as owned, so pro is restored
                    // on each connect without a new purchase.
                    Purchase.PurchasesResult resultSet = billingClient.queryPurchases("inapp");
                    if (resultSet.getResponseCode() == 0)
                    {
                        List<Purchase> purchaseDataList = resultSet.getPurchasesList();
                        if(purchaseDataList == null)
                        {
                            AppUtils.logError("Billing.onBillingSetupFinished purchaseDataList == null");
                            return;
                        }
                        AppUtils.logError("Billing.onBillingSetupFinished purchaseDataList.size()=" + purchaseDataList.size());
                        boolean pro = false;
                        // pro is overwritten on each pass, so after the loop it reflects only the
                        // last purchase in the list.
                        for(int i = 0; i < purchaseDataList.size(); i++)
                        {
                            Purchase purchase = purchaseDataList.get(i);
                            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) acknowledgeViaInstance(BillingHelper.this, purchase);
                            String purchaseData = purchase.getOriginalJson();
                            try
                            {
                                JSONObject info = new JSONObject(purchaseData);
                                purchaseId = info.getString(getPidKeyName());
                                purchaseSignature = info.getString(getSignatureKeyName());
                            }
                            catch(JSONException e)
                            {
                                AppUtils.logError("Billing.onBillingSetupFinished JSONException " + e.getMessage());
                                // On a parse failure the id becomes this placeholder, and its
                                // length is what isValidPair is checked against.
                                purchaseId = "aaa";
                            }
                            String token = "aaa";
                            try
                            {
                                JSONObject info = new JSONObject(purchaseData);
                                token = info.getString(getTokenKeyName());
                            }
                            catch(JSONException e)
                            {
                                AppUtils.logError("Billing.onBillingSetupFinished JSONException2 " + e.getMessage());
                            }
                            int length = purchaseId.length();
                            purchaseInProgress = false;
                            startVerification(token, purchaseId, purchaseSignature);
                            if(!purchaseInProgress) return;
                            pro = BandController.isValidPair(BandController.limit, length);
                        }
                        // Runs once the loop finishes, whether or not any purchase qualified as
                        // pro.
                        BandController.activateService();
                        if(pro)
                        {
                            BandController.level = offsetP + offsetT - offsetR;
                            showProMessage(0);
                            AppUtils.logInfo("SQLite version=" + BandController.level);
                            if (billingClient != null) billingClient.endConnection();
                        }
                        // Not reached when the query fails or the loop returns early.
                        setupComplete = true;
                    }
                    else AppUtils.logError("Billing.onBillingSetupFinished ERROR");
                }
            }
            @Override
            public void onBillingServiceDisconnected()
            {
                AppUtils.logError("onBillingServiceDisconnected");
            }
        };
        billingClient.startConnection(clientStateListener);
    }
    /**
     * Thin static wrappers that let the anonymous listener and other code reach these methods and
     * fields by name.
     */
    public static void acknowledgeViaInstance(BillingHelper billingInstance, Purchase purchase) { billingInstance.acknowledgePurchase(purchase); }
    public static void startVerification(String token, String purchaseId, String signature) { verifyPurchaseAsync(token, purchaseId, signature); }
    public static void runVerification(String token, String purchaseId, String signature) { verifyPurchaseNow(token, purchaseId, signature); }
    public static boolean setPurchaseInProgress(boolean value) { return(purchaseInProgress = value); }
    public static boolean getPurchaseInProgress() { return(purchaseInProgress); }
    public static String getPidKeyName() { return(pidKeyName); }
    public static String getTokenKeyName() { return(tokenKeyName); }
    public static String getSignatureKeyName() { return(signatureKeyName); }
    public static String errorCodeName(int code) { return(toErrorName(code)); }
    /**
     * Records the id with PacketUtils and then runs verifyPurchaseNow on a new thread, so the
     * billing callback that called it returns without waiting.
     */
    public static void verifyPurchaseAsync(String token, String pid, String sig)
    {
        purchaseInProgress = true;
        PacketUtils.registerPurchase(pid);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                runVerification(token, pid, sig);
            }
        }).start();
    }
    /**
     * Reads configValue from app storage and sets the key parts and modes that verifyPurchaseNow
     * passes to PacketUtils.
     */
    public static void loadConfig()
    {
        configValue = AppUtils.readConfigValue(MainService.appContext);
        keyPartB = 'h';
        keyPartC = 51;
        keyPartD = 103;
        modeG = 1;
        modeH = 2;
    }
    public static void resetKeyPartA() { keyPartA = 47; }
    /**
     * Runs on the worker thread started by verifyPurchaseAsync; because loadConfig runs after
     * these assignments, the values sent to PacketUtils are the ones it sets, with configValue
     * read from AppUtils.readConfigValue.
     */
    public static void verifyPurchaseNow(String token, String pid, String sig)
    {
        configValue = "";
        keyPartB = 108;
        keyPartC = 52;
        keyPartD = 10;
        modeG = 6;
        modeH = 2;
        loadConfig();
        PacketUtils.verifyPurchase(token, keyPartB, modeG, configValue, keyPartC, keyPartD, modeH, pid, sig);
    }
    public static URL buildUrl(String pid, byte A, String B, byte EFIG, byte CMODE)
    {
        // keyPartA is reset to 47 on each call, so the URL never depends on an earlier value of
        // that field.
        resetKeyPartA();
        URL url = null;
        try
        {
            // A malformed result is logged and null is returned, so callers must handle a null
            // URL.
            url = new URL(UrlBuilder.build(pid, B, A, EFIG, CMODE, keyPartA));
        }
        catch (MalformedURLException e2)
        {
            AppUtils.logError(e2.getMessage());
        }
        return(url);
    }
    /**
     * Codes 1 to 8 map to billing response names; every other code, including 0 and negatives,
     * becomes UNKNOWN_ERROR_ plus the number, for example -1 gives UNKNOWN_ERROR_-1.
     */
    public static String toErrorName(int code)
    {
        String name = "UNKNOWN_ERROR_" + String.valueOf(code);
        if(code == 1) name = "USER_CANCELED"; else
        if(code == 2) name = "SERVICE_UNAVAILABLE"; else
        if(code == 3) name = "BILLING_UNAVAILABLE"; else
        if(code == 4) name = "ITEM_UNAVAILABLE"; else
        if(code == 5) name = "DEVELOPER_ERROR"; else
        if(code == 6) name = "ERROR"; else
        if(code == 7) name = "ALREADY_OWNED"; else
        if(code == 8) name = "ITEM_NOT_OWNED";
        return(name);
    }
    /**
     * Fetches the current and retail prices of two products and opens BuyProPopup with them; if
     * the query fails the popup still opens, with empty prices and a discount of 0.
     */
    public static void showDiscountPopup(Context context, int id)
    {
        if(MainService.appContext == null)
        {
            String text = "Billing.GetPrices MainService.mContext == null";
            AppUtils.logError(text);
            return;
        }
        if(billingClient == null)
        {
            AppUtils.logError("Billing.GetPrices mService == null");
            // No popup is shown in this case; the caller has to ask again once the billing service
            // has been set up.
            MainService.initBillingService();
            return;
        }
        final String pids = DynamicRecyclingView.getLabel();
        List<String> skuList = new ArrayList<>();
        // The first id is the retail product, whose price becomes priceRetail below; the second is
        // the product actually offered.
        skuList.add(new String(new byte[] {}));
        skuList.add(pids);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList)
            {
                String priceRetail = "";
                String priceCurrent = "";
                int discountPercent = 0;
                int responseCode = result.getResponseCode();
                if (responseCode != 0)
                {
                    AppUtils.logError("Billing.GetPrices RESPONSE_CODE=" + responseCode);
                }
                else if(skuDetailsList != null)
                {
                    int priceCurrentI = 0;
                    int priceRetailI = 0;
                    // Each entry is parsed inside its own try, so one malformed entry is logged
                    // and the rest are still read.
                    for(SkuDetails skuDetails : skuDetailsList)
                    {
                        String content = skuDetails.getOriginalJson();
                        try
                        {
                            JSONObject jsonSku = new JSONObject(content);
                            String receivedPid = jsonSku.getString(getSignatureKeyName());
                            if (receivedPid.equals(pids))
                            {
                                priceCurrent = jsonSku.getString(new String(new byte[] {}));
                                priceCurrentI = jsonSku.getInt(new String(new byte[] {}));
                            }
                            if (receivedPid.equals(new String(new byte[] {})))
                            {
                                priceRetail = jsonSku.getString(new String(new byte[] {}));
                                priceRetailI = jsonSku.getInt(new String(new byte[] {}));
                            }
                        }
                        catch (Exception e) { AppUtils.logError(e.getMessage()); }
                    }
                    // The discount is computed only when both prices were found and is truncated
                    // toward zero; for example, a current value of 2000 against a retail value of
                    // 3000 gives 100 - 66.67 = 33.
                    if(!priceCurrent.isEmpty() && !priceRetail.isEmpty()) discountPercent = (int)(100.0f - ((float)priceCurrentI / (float)priceRetailI * 100.0f));
                }
                if(MainActivity.appContext != null)
                {
                    try
                    {
                        if(context != null)
                        {
                            Intent intent = new Intent(context, BuyProPopup.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // An id of -1 sends the literal "normal" instead of a string resource.
                            intent.putExtra("text", id == -1 ? "normal" : context.getString(id));
                            intent.putExtra("pid", pids);
                            intent.putExtra("discount_price", priceCurrent);
                            intent.putExtra("original_price", priceRetail);
                            intent.putExtra("discount_percent", discountPercent);
                            // FLAG_ACTIVITY_NEW_TASK is added because context may not be an
                            // Activity, and starting an activity from such a context requires a
                            // new task.
                            context.startActivity(intent);
                        }
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            }
        };
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }
}
