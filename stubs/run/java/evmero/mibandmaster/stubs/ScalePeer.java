package evmero.mibandmaster.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

import unnamed.BandController;
import unnamed.BillingHelper;
import unnamed.BtClient;
import unnamed.DeviceScanner;
import unnamed.MiBand2Util;
import unnamed.SyncUtils;
import unnamed.WeightUtil;

/**
 * Stands in for the Bluetooth body scale: a plain LE peer on Robolectric's Bluetooth shadows, like BandPeer. It goes
 * under the name the project's DeviceScanner gives the scale (the app connects to it by the address in its weight
 * settings; nothing in the app scans for it), and offers its services under the UUIDs that WeightUtil's fields (and
 * MiBand2Util.charDateTimeUuid, its clock) hold when the app connects. It keeps every write (characteristics and
 * descriptors) in order. It speaks as WeightUtil reads: readings are chunks of the size parseWeightDataArray computes
 * for this scale type, laid out as parseWeightDataBodyFat reads them (both from BillingHelper's offsets, taken here at
 * run time); weigh() sends a
 * live one on the measurement characteristic. Its stored readings go out on the history characteristic. The history
 * commands (size query, read, stop, mark synced) are written with the project's hidden, empty bytes, so the peer
 * cannot tell them by their bytes: it takes the first command of an exchange (after the app switched the history
 * notifications on) as the size query, answering {0x10, 0, 1, 1, count} as CommandResponse and getWeightDataSize
 * read it, and the first command of the next exchange as the read, sending the readings; other commands get no answer. Answers come 50 ms after the write, from another thread.
 */
public class ScalePeer {
    public static final String ADDRESS = "02:00:00:00:5C:01";
    public static final String NAME = DeviceScanner.MODEL_NAMES[DeviceScanner.TYPE_SCALE];

    public final BluetoothDevice device;
    /** Everything the app wrote, in order, as BandPeer.Write. */
    public final List<BandPeer.Write> writes = Collections.synchronizedList(new ArrayList<BandPeer.Write>());
    /** Readings the scale stored and has not sent yet, each a chunk (see reading()). */
    public final List<byte[]> history = Collections.synchronizedList(new ArrayList<byte[]>());
    private volatile BluetoothGatt gatt;
    private volatile boolean exchangeOpen, sizeTold;

    public static ScalePeer start() {
        return new ScalePeer();
    }

    private ScalePeer() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** The size of a reading, as WeightUtil.parseWeightDataArray works it out for this scale type. */
    static int chunk() {
        return (BandController.activateService() ? BillingHelper.offsetR + BillingHelper.offsetS - BillingHelper.offsetT
                - BillingHelper.offsetP + 5 : 2) + 3;
    }

    /** Where a reading's weight sits, as WeightUtil.parseWeightDataBodyFat works it out. */
    static int weightAt() {
        return BandController.activateService() ? BillingHelper.offsetS + BillingHelper.offsetT - BillingHelper.offsetP
                - BillingHelper.offsetR - 2 : 1;
    }

    /** A reading in kg taken at time (ms), with the body impedance (0: none), stable or not. */
    public static byte[] reading(float kg, int impedance, long time, boolean stable) {
        byte[] b = new byte[chunk()];
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        b[1] = (byte) (stable ? SyncUtils.STABILIZED_MASK : 0);
        b[2] = (byte) c.get(Calendar.YEAR);
        b[3] = (byte) (c.get(Calendar.YEAR) >> 8);
        b[4] = (byte) (c.get(Calendar.MONTH) + 1);
        b[5] = (byte) c.get(Calendar.DAY_OF_MONTH);
        b[6] = (byte) c.get(Calendar.HOUR_OF_DAY);
        b[7] = (byte) c.get(Calendar.MINUTE);
        b[8] = (byte) c.get(Calendar.SECOND);
        b[9] = (byte) impedance;
        b[10] = (byte) (impedance >> 8);
        int raw = Math.round(kg * 200);
        int at = weightAt();
        b[at] = (byte) raw;
        b[at + 1] = (byte) (raw >> 8);
        return b;
    }

    /** Someone steps on: the live reading goes out as a measurement notification. */
    public void weigh(float kg, int impedance, long time, boolean stable) {
        notify(WeightUtil.measurementCharUUID, reading(kg, impedance, time, stable));
    }

    public void notify(UUID uuid, byte[] value) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = null;
        if (g != null) for (BluetoothGattService s : g.getServices()) if (c == null) c = s.getCharacteristic(uuid);
        if (c == null) return;
        c.setValue(value);
        shadowOf(g).getGattCallback().onCharacteristicChanged(g, c, value);
    }

    private void answer(UUID uuid, byte[] value) {
        if (!uuid.equals(WeightUtil.historyCharUUID) || !exchangeOpen) return;
        exchangeOpen = false;
        if (!sizeTold) {
            int n = history.size();
            sizeTold = n > 0;
            notify(uuid, new byte[] {0x10, 0, 1, 1, (byte) n, (byte) (n >> 8)});
        } else {
            sizeTold = false;
            List<byte[]> sent;
            synchronized (history) { sent = new ArrayList<>(history); history.clear(); }
            for (byte[] r : sent) notify(uuid, r);
        }
    }

    private static BluetoothGattService service(List<BluetoothGattService> list, UUID uuid, UUID... chars) {
        if (uuid == null) return null;
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID u : chars) {
            if (u == null) continue;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, 0x3e, 0x11);
            if (BtClient.descriptorUuid != null) c.addDescriptor(new BluetoothGattDescriptor(BtClient.descriptorUuid, 0x11));
            s.addCharacteristic(c);
        }
        list.add(s);
        return s;
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        List<BluetoothGattService> offered = new ArrayList<>();
        service(offered, WeightUtil.serviceMainUUID, WeightUtil.historyCharUUID, WeightUtil.measurementCharUUID,
                MiBand2Util.charDateTimeUuid);
        service(offered, WeightUtil.customServiceUUID, WeightUtil.customCharUUID, WeightUtil.batteryCharUUID);
        for (BluetoothGattService s : offered) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadow.allowCharacteristicNotification(c);
            shadow.addDiscoverableService(s);
        }
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }
            @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) { app.onCharacteristicChanged(g, c, v); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] v = c.getValue();
                writes.add(new BandPeer.Write(c.getUuid(), null, v));
                app.onCharacteristicWrite(g, c, status);
                new Thread(() -> { // the answer comes a moment after the write, as over the radio
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                    answer(c.getUuid(), v);
                }).start();
            }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                writes.add(new BandPeer.Write(d.getCharacteristic().getUuid(), d.getUuid(), d.getValue()));
                if (d.getCharacteristic().getUuid().equals(WeightUtil.historyCharUUID)) exchangeOpen = d.getValue()[0] != 0;
                app.onDescriptorWrite(g, d, status);
            }
        });
        gatt = g;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shadow.isClosed()) shadow.notifyConnection(ADDRESS);
        });
    }
}
