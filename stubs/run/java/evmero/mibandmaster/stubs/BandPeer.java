package evmero.mibandmaster.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import unnamed.BtClient;
import unnamed.MiBand1Util;
import unnamed.MiBand2Util;
import unnamed.MiBandAlertUtil;
import unnamed.MiBandUuids;
import unnamed.UpgradeMiBand4FirmwareRunnable;

/**
 * Stands in for the fitness band: a plain Bluetooth LE peer on Robolectric's Bluetooth shadows. It advertises under
 * a name that the app's own AppUtils.isMiBandName accepts (LE scans started through BluetoothAdapter.startLeScan or
 * BluetoothLeScanner.startScan hear it), is bonded to the phone's adapter, and accepts the GATT connection that the
 * app opens with BluetoothDevice.connectGatt: the link comes up (posted to the main looper, as a real link comes up
 * after connectGatt returns) and discovery finds services and characteristics under the UUIDs that the project's own
 * static fields hold at that moment (a null field gives nothing; no UUID is written here). It keeps every write it is
 * sent (characteristics and descriptors) in order. It does not answer the band protocol yet: a Listener can.
 */
public class BandPeer {
    public static final String NAME = "Mi Band 3";
    public static final String ADDRESS = "02:00:00:00:BA:01";
    public static final int RSSI = -60;

    /** One write the app sent: to a characteristic, or to a descriptor (then descriptor is its UUID). */
    public static class Write {
        public final UUID characteristic;
        public final UUID descriptor;
        public final byte[] value;

        Write(UUID characteristic, UUID descriptor, byte[] value) {
            this.characteristic = characteristic;
            this.descriptor = descriptor;
            this.value = value == null ? null : value.clone();
        }

        @Override
        public String toString() {
            StringBuilder hex = new StringBuilder();
            if (value != null) for (byte b : value) hex.append(String.format("%02x", b));
            return characteristic + (descriptor == null ? "" : "/" + descriptor) + " <- " + hex;
        }
    }

    /** Hook for later answers: called on the app's thread after each characteristic write was acknowledged. */
    public interface Listener {
        void onWrite(BandPeer peer, UUID characteristic, byte[] value);
    }

    public final String name;
    public final String address;
    public final BluetoothDevice device;
    /** Everything the app wrote, in order. */
    public final List<Write> writes = Collections.synchronizedList(new ArrayList<Write>());
    /** Every GATT link the app opened to this band, the latest last. */
    public final List<BluetoothGatt> connections = Collections.synchronizedList(new ArrayList<BluetoothGatt>());
    public volatile Listener listener;

    private final BluetoothAdapter adapter;
    private final Map<UUID, byte[]> values = Collections.synchronizedMap(new LinkedHashMap<UUID, byte[]>());
    private final Set<Object> heardScans = Collections.synchronizedSet(new HashSet<Object>());
    private volatile boolean advertising;

    /** Switches the phone's Bluetooth on (as its user has it) and brings the band up under NAME and ADDRESS. */
    public static BandPeer start() {
        return start(NAME, ADDRESS);
    }

    public static BandPeer start(String name, String address) {
        BandPeer peer = new BandPeer(name, address);
        peer.advertise();
        return peer;
    }

    private BandPeer(String name, String address) {
        this.name = name;
        this.address = address;
        adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        if (!adapter.isEnabled()) shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) bonded.addAll(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        shadowDevice.setGattConnectionInterceptor(this::accept);
    }

    /** Stops advertising (call it when a test ends: the advertiser is a thread). */
    public void stop() {
        advertising = false;
    }

    /** The value the band gives when the app reads this characteristic (none: the read gets no answer). */
    public void setValue(UUID characteristic, byte[] value) {
        values.put(characteristic, value);
    }

    /** The latest link's characteristic under this UUID, or null. */
    public BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGatt gatt = latest();
        if (gatt == null || uuid == null) return null;
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            if (c != null) return c;
        }
        return null;
    }

    /** Sends a notification on the latest link, as the band does when a value changes. */
    public boolean notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(uuid);
        BluetoothGatt gatt = latest();
        if (c == null) return false;
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
        return true;
    }

    public BluetoothGatt latest() {
        synchronized (connections) {
            return connections.isEmpty() ? null : connections.get(connections.size() - 1);
        }
    }

    /** The services as the project's fields name them now: service field, then its characteristic fields. */
    static List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();
        // Band 1 profile; Band 2+ looks its characteristics up in whichever service holds them.
        BluetoothGattService main = service(list, MiBandUuids.miliService,
                MiBand1Util.notificationUuid, MiBand1Util.controlPointUuid, MiBand1Util.activityDataUuid,
                MiBand1Util.deviceNameUuid, MiBand1Util.firmwareDataUuid, MiBand1Util.batteryUuid,
                MiBand1Util.realtimeStepsUuid, MiBand1Util.userInfoUuid, MiBand1Util.dateTimeUuid,
                MiBand1Util.leParamsUuid, MiBand1Util.testUuid, MiBand1Util.pairUuid);
        BluetoothGattService auth = service(list, MiBand2Util.serviceAuthUuid, MiBand2Util.charAuthUuid);
        BluetoothGattService host = main != null ? main : auth;
        if (host != null) {
            add(host, MiBand2Util.charControlPointUuid, MiBand2Util.charActivityDataUuid,
                    MiBand2Util.charActivityData2Uuid, MiBand2Util.charBatteryUuid, MiBand2Util.charRealtimeStepsUuid,
                    MiBand2Util.charUserInfoUuid, MiBand2Util.charButtonUuid, MiBand2Util.charDateTimeUuid,
                    MiBand2Util.charLeParamsUuid, unnamed.ColorConfig.uuid, unnamed.WindowConfig.firstUuid,
                    unnamed.WindowConfig.secondUuid);
        }
        service(list, MiBandAlertUtil.immediateAlertService, MiBandAlertUtil.alertLevelChar);
        service(list, MiBandAlertUtil.alertService2, MiBandAlertUtil.alertLevelChar2, MiBandAlertUtil.alertLevelChar3);
        service(list, UpgradeMiBand4FirmwareRunnable.UPGRADE_SERVICE_UUID,
                UpgradeMiBand4FirmwareRunnable.CONTROL_CHAR_UUID, UpgradeMiBand4FirmwareRunnable.PACKET_CHAR_UUID);
        return list;
    }

    private static BluetoothGattService service(List<BluetoothGattService> list, UUID uuid, UUID... characteristics) {
        if (uuid == null) return null;
        for (BluetoothGattService s : list) if (s.getUuid().equals(uuid)) return s;
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        list.add(s);
        add(s, characteristics);
        return s;
    }

    private static void add(BluetoothGattService service, UUID... characteristics) {
        for (UUID uuid : characteristics) {
            if (uuid == null || service.getCharacteristic(uuid) != null) continue;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // The descriptors the app asks a characteristic for (its notification switch among them).
            for (UUID d : new UUID[] {BtClient.descriptorUuid, BtClient.serviceUuid}) {
                if (d != null && c.getDescriptor(d) == null) {
                    c.addDescriptor(new BluetoothGattDescriptor(d,
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                }
            }
            service.addCharacteristic(c);
        }
    }

    /** A new link from the app: offer the services, keep its writes, and come up once connectGatt has returned. */
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        for (BluetoothGattService s : services()) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadowGatt.allowCharacteristicNotification(c);
                byte[] v = values.get(c.getUuid());
                if (v != null) c.setValue(v);
            }
            shadowGatt.addDiscoverableService(s);
        }
        shadowGatt.setGattCallback(new Recorder(shadowGatt.getGattCallback()));
        connections.add(gatt);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shadowGatt.isClosed()) shadowGatt.notifyConnection(address);
        });
    }

    /** Hears LE scans as they start, the way a scanner hears an advertising band, until stop(). */
    private void advertise() {
        advertising = true;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        final byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09; // advertising data type: complete local name
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        Thread t = new Thread(() -> {
            while (advertising) {
                try {
                    for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        if (heardScans.add(cb)) cb.onLeScan(device, RSSI, record);
                    }
                    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        for (ScanCallback cb : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                            if (heardScans.add(cb)) {
                                cb.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                                        new ScanResult(device, null, RSSI, SystemClock.elapsedRealtimeNanos()));
                            }
                        }
                    }
                    heardScans.retainAll(current(scanner)); // a scan that stopped hears the band again when restarted
                    Thread.sleep(20);
                } catch (java.util.ConcurrentModificationException e) {
                    // a scan started or stopped while we looked: look again
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    advertising = false; // the app's scan callback failed, or the sandbox that ran it is gone
                    System.err.println("BandPeer stopped advertising: " + e);
                }
            }
        }, "band-peer-advertiser");
        t.setDaemon(true);
        t.start();
    }

    private Set<Object> current(BluetoothLeScanner scanner) {
        Set<Object> now = new HashSet<Object>(shadowOf(adapter).getLeScanCallbacks());
        if (scanner != null) now.addAll(shadowOf(scanner).getScanCallbacks());
        return now;
    }

    /** Passes every callback on to the app's, and keeps what the app wrote. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(gatt, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(gatt, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            writes.add(new Write(c.getUuid(), null, value));
            app.onCharacteristicWrite(gatt, c, status);
            Listener l = listener;
            if (l != null) l.onWrite(BandPeer.this, c.getUuid(), value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(gatt, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(gatt, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(gatt, d, status, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            writes.add(new Write(d.getCharacteristic().getUuid(), d.getUuid(), d.getValue()));
            app.onDescriptorWrite(gatt, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            app.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            app.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt gatt) {
            app.onServiceChanged(gatt);
        }
    }
}
