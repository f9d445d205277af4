package unnamed;

/**
 * Small helpers of the purchase machinery: flag packing for BandController.activateService, the
 * base that BandController's config reader adds to each slot, and the purchase verification steps
 * that BillingHelper runs. Nothing here grants a purchase: verification ends unverified, because
 * this build has no purchase-check service to ask.
 */
public class PacketUtils {
    /** Added to every value BandController.nextValue parses and to the accumulator per step; not set here. */
    public static int base;
    /** The purchase id whose verification was started last. */
    public static String registeredPurchase = "";

    public static int encode(boolean flag) {
        return flag ? 1 : 0;
    }

    public static int encode(int value) {
        return value;
    }

    public static int combine(int first, int second) {
        return first | second;
    }

    public static int shift(int value) {
        return value << 1;
    }

    /** Remembers the purchase that BillingHelper.verifyPurchaseAsync is about to verify. */
    public static void registerPurchase(String pid) {
        registeredPurchase = pid;
        AppUtils.logInfo("PacketUtils.registerPurchase");
    }

    /**
     * Verifies a purchase. No purchase-check service is reachable from this build, so the purchase
     * stays unverified and the verification in progress ends.
     */
    public static void verifyPurchase(String token, byte partB, int modeG, String config, byte partC, byte partD,
                                      int modeH, String pid, String signature) {
        AppUtils.logInfo("PacketUtils.verifyPurchase not verified");
        BillingHelper.purchaseInProgress = false;
    }
}
