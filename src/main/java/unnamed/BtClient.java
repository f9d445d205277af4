/*
 * Wraps Android's callback-driven GATT API in blocking calls. Each read or write holds
 * operationLock for the whole call, sets the pending fields under lock, starts the GATT request
 * and sleeps on condition. The matching read or write callback passes through finishIfPending,
 * which stores the status and value and signals the waiter. A timeout or a request that cannot
 * start clears pending, so a late callback finds nothing to finish. Notification subscriptions
 * register one listener per characteristic UUID and then write the config descriptor;
 * onCharacteristicChanged looks up the listener without taking the lock.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Synchronous GATT client shared by the band and the scale. One GATT operation runs at a time: the
 * caller sets pending, starts the operation and waits on condition until the matching callback
 * stores status (and the read value), clears pending and signals. Characteristic notifications are
 * dispatched to the BandDataListener registered for the characteristic's UUID.
 */
public abstract class BtClient extends BluetoothGattCallback {
    /**
     * isConnected compares only against STATE_CONNECTED, so both idle and connecting count as not
     * connected.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /** Longest wait for one GATT operation, in milliseconds. */
    public static final int OPERATION_TIMEOUT = 5000;

    /** Filled by BandController.loadConfig. descriptorUuid is the notification config descriptor. */
    public static UUID descriptorUuid;
    public static UUID serviceUuid;

    public Context context;
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public int connectionState;

    /**
     * lock guards pending, status, readValue and the pending target fields; waiting callers and
     * GATT callbacks both take it.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition condition = lock.newCondition();
    public int status;
    public boolean pending;
    /** Value delivered by the last read callback. */
    public byte[] readValue;
    /** Characteristic or descriptor of the pending operation, and whether it is a read. */
    private Object pendingTarget;
    private boolean pendingRead;
    /** Serialises whole operations; lock alone is released while a caller waits. */
    public final Object operationLock = new Object();

    /**
     * A concurrent map, because callers add and remove listeners while the callback thread reads
     * them. Each UUID holds one listener, and a later put replaces the earlier one.
     */
    public Map<UUID, BandDataListener> notifyCallbacks = new ConcurrentHashMap<UUID, BandDataListener>();

    /**
     * Each is a single-thread executor, so the tasks submitted to one run one at a time in
     * submission order.
     */
    public ExecutorService discoveryExecutor = Executors.newSingleThreadExecutor();
    public ExecutorService reconnectExecutor = Executors.newSingleThreadExecutor();

    /** One-shot request to refresh the GATT cache on the next failure. */
    public boolean refreshGattEnabled;

    public BtClient(Context context) {
        this.context = context;
        // With no Bluetooth service, bluetoothAdapter stays null and isBluetoothEnabled reports
        // false.
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (this.bluetoothManager != null) {
            this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        }
    }

    public boolean isConnected() {
        return connectionState == STATE_CONNECTED;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean isRefreshGattEnabled() {
        return refreshGattEnabled;
    }

    public void setRefreshGatt(boolean enabled) {
        refreshGattEnabled = enabled;
    }

    /** BluetoothGatt.refresh() is hidden in the SDK, so it is called by reflection. */
    public void refreshGatt() {
        // Without a gatt there is no cache to refresh, so this does nothing.
        if (gatt == null) {
            return;
        }
        try {
            gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            AppUtils.logError("BtClient.refreshGatt " + e.getMessage());
        }
    }

    /**
     * Waits, with lock held, until pending is cleared or the timeout runs out. Returns false on a
     * timeout or interrupt, after clearing pending.
     */
    private boolean waitForResult() {
        // awaitNanos returns the time still left, and the loop waits again with that remainder
        // after an early or spurious wake. If the callback signals after 1200 ms, the call returns
        // true; with no signal, nanos reaches 0 after about 5000 ms and the call returns false.
        long nanos = TimeUnit.MILLISECONDS.toNanos(OPERATION_TIMEOUT);
        try {
            while (pending) {
                if (nanos <= 0) {
                    // Clearing pending makes a callback that arrives late fail the check in
                    // finishIfPending.
                    pending = false;
                    AppUtils.logError("BtClient operation timeout");
                    BtErrorReporter.log("[ERROR] GATT operation timeout!");
                    return false;
                }
                nanos = condition.awaitNanos(nanos);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait the same way as a timeout.
            pending = false;
            return false;
        }
        return true;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic == null) {
            AppUtils.logError("BtClient.writeCharacteristic characteristic == null");
            return false;
        }
        // operationLock is held across the whole wait because await releases lock; without it, a
        // second caller could overwrite pending, pendingTarget and status in the middle of an
        // operation.
        synchronized (operationLock) {
            lock.lock();
            try {
                pending = true;
                status = 0;
                pendingTarget = characteristic;
                pendingRead = false;
                // The runnable clears pending itself when the write cannot start.
                new SynchronizedWriteCharacteristicRunnable(this, gatt, characteristic, value).run();
                // True only when the callback arrived in time and reported GATT_SUCCESS.
                return waitForResult() && status == BluetoothGatt.GATT_SUCCESS;
            } finally {
                lock.unlock();
            }
        }
    }

    public byte[] readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Every failure returns null, so callers cannot tell a timeout apart from an error status.
        if (characteristic == null || gatt == null) {
            AppUtils.logError("BtClient.readCharacteristic characteristic or gatt == null");
            return null;
        }
        synchronized (operationLock) {
            lock.lock();
            try {
                pending = true;
                status = 0;
                readValue = null;
                pendingTarget = characteristic;
                pendingRead = true;
                // False means the stack did not start the read and no callback will come, so
                // pending is cleared at once instead of waiting out the timeout.
                if (!gatt.readCharacteristic(characteristic)) {
                    BtErrorReporter.log("[ERROR] Read characteristic failed! (return false)");
                    pending = false;
                    return null;
                }
                if (!waitForResult() || status != BluetoothGatt.GATT_SUCCESS) {
                    return null;
                }
                // readValue holds the value taken from the characteristic when its read callback
                // ran.
                return readValue;
            } finally {
                lock.unlock();
            }
        }
    }

    public byte[] readDescriptor(BluetoothGattDescriptor descriptor) {
        if (descriptor == null) {
            AppUtils.logError("BtClient.readDescriptor descriptor == null");
            return null;
        }
        synchronized (operationLock) {
            lock.lock();
            try {
                pending = true;
                status = 0;
                readValue = null;
                pendingTarget = descriptor;
                pendingRead = true;
                // The runnable clears pending itself when the read cannot start.
                new SynchronizedReadDescriptorRunnable(this, descriptor).run();
                if (!waitForResult() || status != BluetoothGatt.GATT_SUCCESS) {
                    return null;
                }
                return readValue;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The value is stored on the descriptor object first, because gatt.writeDescriptor sends the
     * value the descriptor holds.
     */
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        if (descriptor == null || gatt == null) {
            AppUtils.logError("BtClient.writeDescriptor descriptor or gatt == null");
            return false;
        }
        synchronized (operationLock) {
            lock.lock();
            try {
                pending = true;
                status = 0;
                pendingTarget = descriptor;
                pendingRead = false;
                descriptor.setValue(value);
                if (!gatt.writeDescriptor(descriptor)) {
                    BtErrorReporter.log("[ERROR] Write descriptor failed! (return false)");
                    pending = false;
                    return false;
                }
                return waitForResult() && status == BluetoothGatt.GATT_SUCCESS;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * If the characteristic lacks the config descriptor, getDescriptor returns null and
     * writeDescriptor logs it and returns false.
     */
    public boolean enableNotification(BluetoothGattCharacteristic characteristic, BandDataListener listener) {
        if (characteristic == null || gatt == null) {
            AppUtils.logError("BtClient.enableNotification characteristic or gatt == null");
            return false;
        }
        // The listener is registered before subscribing, so a notification that arrives as soon as
        // the descriptor write lands already finds it.
        notifyCallbacks.put(characteristic.getUuid(), listener);
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            BtErrorReporter.log("[ERROR] Enable notification failed!");
            return false;
        }
        return writeDescriptor(characteristic.getDescriptor(descriptorUuid), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public boolean disableNotification(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null || gatt == null) {
            AppUtils.logError("BtClient.disableNotification characteristic or gatt == null");
            return false;
        }
        // The listener is removed first, so notifications that arrive before the band stops
        // sending are logged instead of dispatched.
        notifyCallbacks.remove(characteristic.getUuid());
        if (!gatt.setCharacteristicNotification(characteristic, false)) {
            BtErrorReporter.log("[ERROR] Disable notification failed!");
            return false;
        }
        return writeDescriptor(characteristic.getDescriptor(descriptorUuid), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    /** Finishes the pending operation only if the callback belongs to it. */
    private void finishIfPending(Object target, boolean isRead, int operationStatus, byte[] value) {
        // Both the object identity and the read/write kind must match. For example, if a read of a
        // characteristic timed out and a write to the same characteristic is now pending, the late
        // onCharacteristicRead carries isRead true and is ignored.
        lock.lock();
        try {
            if (pending && target == pendingTarget && isRead == pendingRead) {
                finishOperation(operationStatus, value);
            }
        } finally {
            lock.unlock();
        }
    }

    /** Stores the result of the pending operation and wakes its caller. */
    private void finishOperation(int operationStatus, byte[] value) {
        // lock is reentrant, so taking it again while finishIfPending already holds it does not
        // block. signal wakes the single caller waiting under operationLock.
        lock.lock();
        try {
            status = operationStatus;
            readValue = value;
            pending = false;
            condition.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The value is captured in the callback, before a later notification can change the
        // characteristic's value.
        finishIfPending(characteristic, true, status, characteristic.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        finishIfPending(characteristic, false, status, null);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        finishIfPending(descriptor, true, status, descriptor.getValue());
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        finishIfPending(descriptor, false, status, null);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // This runs on the callback thread outside lock, so notifications are delivered even while
        // a blocking operation is waiting.
        BandDataListener listener = notifyCallbacks.get(characteristic.getUuid());
        if (listener != null) {
            listener.onDataReceived(characteristic.getValue());
        } else {
            Log.d("MBM", "BtClient.onCharacteristicChanged no listener for " + characteristic.getUuid());
        }
    }
}
