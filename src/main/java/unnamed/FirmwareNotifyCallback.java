package unnamed;

/** Hands a reply on the Band 2/3 firmware control characteristic to the waiting upload. */
public class FirmwareNotifyCallback implements BandDataListener {
    public final FirmwareUpgradeRunnable runnable;

    public FirmwareNotifyCallback(FirmwareUpgradeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDataReceived(byte[] value) {
        runnable.response = value;
        AppUtils.notifyLock(runnable.controlCharacteristic);
    }
}
