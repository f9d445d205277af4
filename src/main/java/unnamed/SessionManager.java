package unnamed;

/**
 * The purchase session kept in BillingHelper. clear (from BandController.resetState) forgets the
 * purchase being handled, so the app goes on as without one.
 */
public class SessionManager {
    public static void clear() {
        BillingHelper.purchaseId = "";
        BillingHelper.purchaseSignature = "";
        BillingHelper.purchasePending = false;
        BillingHelper.purchaseInProgress = false;
    }
}
