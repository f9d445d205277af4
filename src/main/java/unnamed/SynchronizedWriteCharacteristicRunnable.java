/*
 * Starts one GATT characteristic write for a BtClient and reports only failures back to it. When
 * the gatt is missing or writeCharacteristic returns false, it logs, stores an error code in
 * client.status, clears client.pending and signals client.condition under client.lock. This lets a
 * thread waiting on that condition wake. When the write starts, no client field is touched.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class SynchronizedWriteCharacteristicRunnable implements Runnable
{
    public final BtClient client;
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] value;

    public SynchronizedWriteCharacteristicRunnable(BtClient client, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value)
    {
        this.client         = client;
        this.gatt           = gatt;
        this.characteristic = characteristic;
        this.value          = value;
    }

    @Override
    public void run()
    {
        if(gatt == null)
        {
            AppUtils.logError("BtClient.SynchronizedWriteCharacteristicRunnable mBluetoothGatt == null");
            BtErrorReporter.log(
                    "[ERROR] Write characteristic failed! (gatt is null)"
            );

            // The status, the pending flag and the signal change together under the lock, so a
            // waiter that wakes sees both the error code and the cleared flag.
            client.lock.lock();
            try
            {
                client.status  = 65281; //没有 gatt
                client.pending = false;
                client.condition.signal();
            }
            finally
            {
                client.lock.unlock();
            }
            return;
        }

        // The value is placed on the characteristic first, because this form of
        // writeCharacteristic sends the value stored on the characteristic.
        characteristic.setValue(value);
        if(!gatt.writeCharacteristic(characteristic))
        {
            Log.e("MBM", "BtClient.SynchronizedWriteCharacteristicRunnable !writeCharacteristic");
            BtErrorReporter.log(
                    "[ERROR] Write characteristic failed! (return false)"
            );

            client.lock.lock();
            try
            {
                client.status = 65282; //写入调用返回 false
                client.pending = false;
                client.condition.signal();
            }
            finally
            {
                client.lock.unlock();
            }
        }
    }
}
