package unnamed;

/**
 * Hands a reply on the Band 4+ firmware control characteristic to the waiting upload; a reply that
 * reports a failure also stops the chunks being sent.
 */
public class FirmwareResponseListener implements BandDataListener {
    public final UpgradeMiBand4FirmwareRunnable runnable;

    public FirmwareResponseListener(UpgradeMiBand4FirmwareRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDataReceived(byte[] value) {
        CommandResponse reply = CommandResponse.parse(value, 1);
        if (reply != null && reply.getStatus() != 1) {
            runnable.state = reply.getStatus();
        }
        runnable.response = value;
        AppUtils.notifyLock(runnable.controlCharacteristic);
    }
}
