package unnamed;

/**
 * Receives the value of a characteristic notification that BtClient dispatches by characteristic
 * UUID.
 */
public interface BandDataListener {
    void onDataReceived(byte[] value);
}
