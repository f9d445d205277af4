/*
 * Starts a GATT descriptor read for BtClient and, when the read cannot even be started, reports
 * the failure to the thread waiting on the client's condition. A successful readDescriptor only
 * queues the request, because Android delivers the value later through BluetoothGattCallback, so
 * that path signals nothing here.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

public class SynchronizedReadDescriptorRunnable implements Runnable {
    public final BtClient client;
    public BluetoothGattDescriptor descriptor;

    public SynchronizedReadDescriptorRunnable(BtClient client, BluetoothGattDescriptor desc) {
        this.client = client;
        this.descriptor = desc;
    }

    @Override
    public void run() {
        BluetoothGatt gatt = this.client.gatt;
        if (gatt == null) {
            AppUtils.logError("BtClient.SynchronizedReadDescriptorRunnable mBluetoothGatt == null");
            BtErrorReporter.log("[ERROR] Read descriptor failed! (gatt is null)");
            // Status, the pending flag and the signal change under client.lock, which
            // Condition.signal requires; the waiter then sees the status and pending=false
            // together.
            this.client.lock.lock();
            try {
                this.client.status = 65281;
                Log.d("MBM", "NOTIFY: synchronizedReadDescriptor(): " + this.client.status);
                this.client.pending = false;
                this.client.condition.signal();
            } finally {
                this.client.lock.unlock();
            }
        } else if (!gatt.readDescriptor(this.descriptor)) {
            AppUtils.logError("BtClient.SynchronizedReadDescriptorRunnable !readDescriptor");
            BtErrorReporter.log("[ERROR] Read descriptor failed! (return false)");
            this.client.lock.lock();
            try {
                // A status code different from the null-gatt case lets the waiter tell the two
                // failures apart.
                this.client.status = 65282;
                Log.d("MBM", "NOTIFY: synchronizedReadDescriptor(): " + this.client.status);
                this.client.pending = false;
                this.client.condition.signal();
            } finally {
                this.client.lock.unlock();
            }
        }
    }
}
