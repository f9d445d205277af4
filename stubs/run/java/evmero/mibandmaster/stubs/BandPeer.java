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
import java.util.Calendar;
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
 * sent (characteristics and descriptors) in order, settings and alerts among them. It answers the protocol as the
 * project's MiBand1Util/MiBand2Util speak it: pairing (asks for a button press, pressButton() gives it) and the check
 * of a band it is paired with, battery and steps readings (and their notifications on demand), and the Band 2+
 * history (activity and heart rate, one record a minute, made up from its clock), the Band 1 history since it last
 * handed it over, and it joins the framed chunked transfers (weather, music, commands) into `transfers`. A Listener
 * can add answers.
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

    /** The band remembers the phone it paired with; pairing sets it, a test may too. */
    public volatile boolean paired;
    /** What it reports: battery level and status (1 on battery, 2 charging, 3 full), today's steps. */
    public volatile int battery = 80, batteryStatus = 1, steps = 1234;
    /** Its clock in ms (0: the phone's): history runs up to this minute. */
    public volatile long clock;
    /** The characteristic where a pairing waits for the button, and the answer that the press gives there. */
    private volatile UUID waitingButton;
    private volatile byte[] fetch;
    /** Chunked transfers (weather, music, commands, long alerts) joined from their frames: {type, data...} each. */
    public final List<byte[]> transfers = Collections.synchronizedList(new ArrayList<byte[]>());
    private final java.io.ByteArrayOutputStream transfer = new java.io.ByteArrayOutputStream();
    /** Band 1: the time (ms) up to which its history was handed over and confirmed (0: it holds the last hour). */
    public volatile long synced;
    private volatile long band1Sent;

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

    /** The button: ends a pairing that waits for it, else sends a tap event (4) to the app. */
    public void pressButton() {
        UUID at = waitingButton;
        if (at != null) {
            waitingButton = null;
            paired = true;
            notify(at, new byte[] {10});
        } else {
            notify(MiBand2Util.charButtonUuid, new byte[] {4});
        }
    }

    /** New battery reading, sent as a notification to both families' battery characteristics. */
    public void setBattery(int level, int status) {
        battery = level;
        batteryStatus = status;
        notify(MiBand1Util.batteryUuid, batteryFrame());
        notify(MiBand2Util.charBatteryUuid, batteryFrame());
    }

    /** Steps made: the new count goes out as realtime steps notifications. */
    public void walk(int more) {
        steps += more;
        notify(MiBand1Util.realtimeStepsUuid, le(steps, 4));
        notify(MiBand2Util.charRealtimeStepsUuid, le(steps, 12));
    }

    private long now() {
        return clock != 0 ? clock : System.currentTimeMillis();
    }

    private byte[] batteryFrame() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        byte[] d = MiBand2Util.dateBytes(c);
        return new byte[] {(byte) battery, d[0], d[1], d[2], d[3], d[4], d[5], 7, 0, (byte) batteryStatus};
    }

    private static byte[] le(int value, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < 4 && i < length; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    /** What a new link reads: battery, steps, and the user info the band keeps once paired (Band 1 test auth). */
    private void readings(List<BluetoothGattService> offered) {
        for (BluetoothGattService s : offered) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                UUID u = c.getUuid();
                if (values.containsKey(u)) continue;
                if (u.equals(MiBand1Util.batteryUuid) || u.equals(MiBand2Util.charBatteryUuid)) c.setValue(batteryFrame());
                if (u.equals(MiBand1Util.realtimeStepsUuid)) c.setValue(le(steps, 4));
                if (u.equals(MiBand2Util.charRealtimeStepsUuid)) c.setValue(le(steps, 12));
                if (u.equals(MiBand1Util.userInfoUuid)) c.setValue(paired ? new byte[20] : new byte[] {0});
            }
        }
    }

    /** The band's side of the protocol, after each write the app sent. */
    private void answer(UUID uuid, byte[] v) {
        if (uuid.equals(MiBand1Util.userInfoUuid) && v.length == 20) {
            // Band 1 pairing: a band it knows says ok (5), else it asks for a knock (6) and waits for the button.
            if (!paired) waitingButton = MiBand1Util.notificationUuid;
            notify(MiBand1Util.notificationUuid, new byte[] {(byte) (paired ? 5 : 6)});
        } else if (uuid.equals(MiBand2Util.charAuthUuid) && v.length == 1) {
            // Pairing: a band it knows says ok (5), else it asks for a press (6); the check answers 5 or 4.
            boolean ask = v[0] == MiBand2Util.AUTH_PAIR && !paired;
            if (ask) waitingButton = uuid;
            notify(uuid, new byte[] {(byte) (ask ? 6 : paired ? 5 : 4)});
        } else if (uuid.equals(MiBand2Util.charActivityData2Uuid) && v.length == 7) {
            // History request {type, date}: announce one record a minute from then up to the band's clock.
            Calendar from = MiBand2Util.parseDate(v, 1);
            int count = (int) Math.max(0, (now() - from.getTimeInMillis()) / 60000L);
            byte[] reply = new byte[11];
            reply[0] = v[0];
            System.arraycopy(le(count, 4), 0, reply, 1, 4);
            System.arraycopy(v, 1, reply, 5, 6);
            fetch = new byte[] {v[0], reply[1], reply[2], reply[3], reply[4]};
            notify(uuid, reply);
        } else if (uuid.equals(unnamed.ColorConfig.uuid) && v.length >= 2) {
            // A frame {flags (1 first, 2 last), type, piece}: the last one completes a transfer.
            if ((v[0] & 1) != 0) {
                transfer.reset();
                transfer.write(v[1]);
            }
            transfer.write(v, 2, v.length - 2);
            if ((v[0] & 2) != 0) transfers.add(transfer.toByteArray());
        } else if (uuid.equals(MiBand1Util.controlPointUuid) && v.length == 1 && v[0] == 6) {
            new Thread(this::sendBand1History, "band-peer-history").start(); // the app holds its lock: answer aside
        } else if (uuid.equals(MiBand1Util.controlPointUuid) && v.length == 1 && v[0] == 17 && band1Sent != 0) {
            synced = band1Sent; // the app confirmed the history it read
        } else if (uuid.equals(MiBand2Util.charActivityData2Uuid) && v.length == 1 && v[0] == 2 && fetch != null) {
            sendHistory(fetch[0], (fetch[1] & 255) | (fetch[2] & 255) << 8 | (fetch[3] & 255) << 16 | (fetch[4] & 255) << 24);
            notify(uuid, new byte[] {2, 1});
        }
    }

    /**
     * Band 1 history since it was last confirmed, as MiBand1Util's ActivityDataSync reads it: packets of up to 30
     * minutes, each a header {1, year-2000, month, day, hour, minute, second, all records LE16, this packet's LE16}
     * then its rows {steps, kind, intensity[, heart rate on a 1S]} in 20-byte pieces; a header of 0 records ends it.
     */
    private void sendBand1History() {
        int rowSize = name.contains("1S") ? 4 : 3;
        long end = now() / 60000L * 60000L;
        long from = synced != 0 ? synced : end - 3600000L;
        int count = (int) Math.max(0, (end - from) / 60000L);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        for (int done = 0; ; ) {
            int n = Math.min(30, count - done);
            byte[] head = {1, (byte) (c.get(Calendar.YEAR) - 2000), (byte) c.get(Calendar.MONTH), (byte) c.get(Calendar.DAY_OF_MONTH),
                    (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND),
                    (byte) count, (byte) (count >> 8), (byte) n, (byte) (n >> 8)};
            notify(MiBand1Util.activityDataUuid, head);
            if (n == 0) break;
            byte[] rows = new byte[n * rowSize];
            for (int m = 0; m < n; m++) {
                int minute = (done + m) % 60;
                byte[] row = {(byte) (minute % 10 * 3), 1, 30, (byte) (60 + minute % 40)};
                System.arraycopy(row, 0, rows, m * rowSize, rowSize);
            }
            for (int at = 0; at < rows.length; at += 20) {
                notify(MiBand1Util.activityDataUuid, java.util.Arrays.copyOfRange(rows, at, Math.min(rows.length, at + 20)));
            }
            c.add(Calendar.MINUTE, n);
            done += n;
        }
        band1Sent = from + count * 60000L;
    }

    /** Activity records (kind, intensity, steps, heart rate) or heart-rate bytes, a minute each, in packets. */
    private void sendHistory(int type, int count) {
        int size = type == 1 ? 4 : 1;
        java.io.ByteArrayOutputStream packet = new java.io.ByteArrayOutputStream();
        for (int m = 0; m < count; m++) {
            int minute = m % 60;
            if (type == 1) packet.write(new byte[] {1, 30, (byte) (minute % 10 * 3), (byte) (60 + minute % 40)}, 0, 4);
            else packet.write(60 + minute % 40);
            if (packet.size() >= 60 * size || m == count - 1) {
                notify(MiBand2Util.charActivityDataUuid, packet.toByteArray());
                packet.reset();
            }
        }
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
        service(list, unnamed.HeartrateMeasurementController.primaryCode, unnamed.HeartrateMeasurementController.secondaryCode,
                unnamed.HeartrateMeasurementController.tertiaryCode);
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
        List<BluetoothGattService> offered = services();
        readings(offered);
        for (BluetoothGattService s : offered) {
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
            if (value != null) answer(c.getUuid(), value);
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
