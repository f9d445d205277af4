/*
 * GATT client for a Bluetooth weight scale. connectGatt opens a link to the stored MAC address.
 * onConnectionStateChange starts service discovery on success and otherwise schedules a throttled
 * reconnect. A successful discovery hands off to handleServicesDiscovered on discoveryExecutor,
 * which resolves the device version, records a first pairing in the settings, initialises the
 * WeightUtil, sets the scale's clock, enables measurement notifications and may start a sync. The
 * flags servicesDiscovered, forceDisconnect and syncInProgress are shared across callback and
 * executor threads and stop repeated or unwanted work. disconnectGatt sets forceDisconnect so that
 * later callbacks are ignored.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.weight.WeightFragment;

import java.util.Calendar;

public class WeightApi extends BtClient {
    /**
     * Set once discovery has been handled for the current connection. A repeated discovery
     * callback is then ignored. Only connectGatt resets it.
     */
    public boolean servicesDiscovered;

    /**
     * Set by disconnectGatt and cleared by connectGatt. While set, GATT callbacks are ignored, so
     * a user disconnect does not trigger an automatic reconnect.
     */
    public boolean forceDisconnect;
    public boolean syncInProgress;
    /**
     * Wall-clock milliseconds of the last reconnect attempt; 0 means none yet, so the first
     * reconnect runs without waiting.
     */
    public long lastReconnectTime;

    /**
     * A value of 0 makes getStatusText leave out the percentage.
     */
    public int batteryLevel;

    /**
     * Replaced by the resolved version in handleServicesDiscovered; its hardwareRevision decides
     * whether a sync starts.
     */
    public FirmwareVersion firmwareVersion;
    public DeviceScanner deviceScanner;

    public WeightUtil weightSyncer;

    /**
     * The helpers are created before setConnectionState, which builds the idle status text from
     * the context set by the superclass and pushes it to WeightFragment.
     */
    public WeightApi(Context context) {
        super(context);
        firmwareVersion = new FirmwareVersion();
        deviceScanner = new DeviceScanner();
        weightSyncer = new WeightUtil();

        setConnectionState(STATE_IDLE);
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // The superclass callback runs before the guards below, so it sees every discovery, even
        // one ignored here.
        super.onServicesDiscovered(gatt, status);

        Log.d("MBM", "WeightApi.btGattCallback.onServicesDiscovered");

        // This check catches only a callback that arrives after the handler task has set the flag;
        // handleServicesDiscovered checks again for a second task queued before that.
        if (servicesDiscovered) {
            AppUtils.logInfo("WeightApi.btGattCallback.onServicesDiscovered x2");
            return;
        }

        if (forceDisconnect) {
            AppUtils.logInfo("WeightApi.btGattCallback.onServicesDiscovered mForceDisconnect=true");
            return;
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The state becomes connected only once services are found, not when the link comes
            // up.
            setConnectionState(STATE_CONNECTED);

            // Discovery handling runs on discoveryExecutor rather than on the GATT callback thread.
            discoveryExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handleServicesDiscovered();
                }
            });

        } else {
            // A failed discovery leaves the client idle without scheduling a reconnect; the gatt
            // is not closed here.
            setConnectionState(STATE_IDLE);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        // Callbacks from a gatt object that was closed and replaced in connectGatt are dropped
        // here.
        if (gatt != this.gatt) {
            Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange wrong gatt=" + gatt.toString());
            return;
        }

        if (forceDisconnect) {
            AppUtils.logInfo("WeightApi.btGattCallback.onConnectionStateChange mForceDisconnect=true");
            return;

        } else {
            Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange status=" + status + ", newState=" + newState);
        }

        // Only a successful connect starts service discovery; every other state or status,
        // including a disconnect, takes the reconnect branch.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            // Если ранее запущено сканирование BTLE устройств, то остановить поиск
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            // If discovery cannot start, the GATT cache is refreshed once when enabled and the
            // flag is cleared, so the refresh is not repeated; no retry is made here.
            if (!gatt.discoverServices()) {
                AppUtils.logInfo("WeightApi.btGattCallback.onConnectionStateChange !discoverServices");

                if (isRefreshGattEnabled()) {
                    refreshGatt();
                    setRefreshGatt(false);
                }
            }

        } else {
            if (isRefreshGattEnabled()) {
                refreshGatt();
                setRefreshGatt(false);
            }

            // A reconnect is scheduled only while the adapter is on or turning on, and either the
            // activity is in the foreground (appContext set and not paused) or
            // weightReconnectAlways is 1.
            if (bluetoothAdapter.isEnabled()) {
                // Проверить состояние Bluetooth
                int state = BluetoothAdapter.getDefaultAdapter().getState();
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_TURNING_ON:
                        // Переподключение к ВИ при отключении
                        if ((MainActivity.appContext != null && !MainActivity.paused) || MainService.userSettings.weightReconnectAlways == 1) {
                            // The delay below sleeps on reconnectExecutor, not on the callback
                            // thread.
                            reconnectExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("MBM", "WeightApi.btGattCallback.onConnectionStateChange Reconnect...");

                                    // Задержка подключения к ВИ
                                    if (lastReconnectTime > 0) {
                                        long deltaTime = Calendar.getInstance().getTimeInMillis() - lastReconnectTime;
                                        int reconnectDelay = MainService.userSettings.weightReconnectDelay;
                                        int delayTime = (reconnectDelay < 5 ? 5 : reconnectDelay) * 1000;
                                        
                                        if (deltaTime < delayTime) {
                                            int sleepTime = (int)(delayTime - deltaTime);
                                            AppUtils.logInfo("WeightApi.btGattCallback.onConnectionStateChange Reconnect sleep " + sleepTime + " ms...");
                                            AppUtils.sleepMillis(sleepTime);
                                        }
                                    }

                                    // The time is recorded before reconnect runs, so the next gap
                                    // is measured from the start of this attempt.
                                    lastReconnectTime = Calendar.getInstance().getTimeInMillis();
                                    reconnect();
                                }
                            });
                        }
                        break;

                    default:
                        Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange state=" + state);
                        break;
                }
            }
        }
    }


    /**
     * Runs on discoveryExecutor. The steps keep a fixed order (version, pairing record, syncer
     * init, clock, notifications, sync), and any failure returns early and leaves the later steps
     * undone.
     */
    public void handleServicesDiscovered() {
        Log.d("MBM", "WeightApi.OnServicesDiscovered");

        if (servicesDiscovered) {
            AppUtils.logInfo("WeightApi.OnServicesDiscovered x2");
            return;
        }

        // Set before any work. A failed step below still leaves it true, so nothing is retried
        // until connectGatt runs.
        servicesDiscovered = true;

        boolean needNewPairing = false;

        // A null result, a type of -1 or a type above DeviceScanner.MAX_TYPE ends setup before
        // anything is saved.
        FirmwareVersion result = deviceScanner.resolveVersion(this);
        int deviceType = (result != null) ? result.deviceType : -1;

        if (result == null || deviceType == -1 || deviceType > DeviceScanner.MAX_TYPE) {
            AppUtils.logInfo("WeightApi.OnServicesDiscovered mBaseProfileUtil init failed!");
            return;
        }

        // The pairing is saved before weightSyncer.init, so it stays recorded even if init then
        // fails.
        if (MainService.userSettings.weightIsPaired == 0) {
            // Тип ВИ и Мак-адрес сохранять в настройках программы
            MainService.userSettings.weightVersion = deviceType;
            MainService.userSettings.weightMacAddress = device.getAddress();
            MainService.userSettings.weightIsPaired = 1;

            SettingsDatabase.updateSettings();

            AppUtils.showToast(context, context.getString(R.string.paired) + " " + getDeviceName(), Toast.LENGTH_SHORT);

            needNewPairing = true;
        }

        if (!weightSyncer.init(this)) {
            AppUtils.logInfo("WeightApi.OnServicesDiscovered mWeightUtil init failed!");
            return;
        }

        // The scale's unit is written only on a new pairing: distanceUnit 1 (lbs) gives 1,
        // anything else (kg) gives 0.
        if (needNewPairing) {
            if (MainService.userSettings.distanceUnit == 1) {
                weightSyncer.sendCustomCommand((byte) 1);
            } else {
                weightSyncer.sendCustomCommand((byte) 0);
            }
        }

        // The scale's clock is set to the current local time on every successful discovery, not
        // only on pairing.
        weightSyncer.setDateTime(Calendar.getInstance());

        // Enable Weight Measurement Characteristic
        enableNotification(weightSyncer.charMeasurement, new WeightDataCallback(weightSyncer));

        // firmwareVersion is replaced only after the syncer initialised successfully.
        firmwareVersion = result;

        // A sync starts at once unless hardwareRevision equals 0x19.
        if (firmwareVersion.hardwareRevision != 0x19) {
            sync();
        }
    }

    /**
     * Does nothing while syncInProgress is set. connectGatt clears that flag.
     */
    public void sync() {
        // Проверить состояние потоков выгрузки данных
        if (syncInProgress) {
            AppUtils.logInfo("WeightApi.Sync mSyncInProcess");
            return;
        }

        // Запустить синхронизацию данных
        new Thread(new Runnable() {
            @Override
            public void run() {
                weightSyncer.runWeightDataSyncRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MBM", "weight data sync done!");
                    }
                });
            }
        }).start();
    }

    /**
     * Fixed name shown in the pairing toast.
     */
    public String getDeviceName() {
        return "Xiaomi Mi Scale";
    }

    public void reconnect() {
        // Passes false, so the current gatt is closed before the new connection is made.
        connectGatt(false);
    }

    /**
     * Requires settings, a stored MAC address other than Constants.NONE and an enabled adapter;
     * without them it returns and leaves state and flags as they were. Passing true skips closing
     * the current gatt before it is replaced.
     */
    public void connectGatt(boolean newGatt) {
        Log.d("MBM", "WeightApi.Connect");

        // Undefined - error
        if (MainService.userSettings == null) {
            AppUtils.logInfo("WeightApi.Connect MainService.mSettingsInfo == null");
            return;

            // Mac-address not defined - error
        } else if (MainService.userSettings.weightMacAddress.equals(Constants.NONE)) {
            Log.d("MBM", "WeightApi.Connect MainService.mSettingsInfo.weight_mac_address.equals(DefSettings.ADDRESS)");
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            AppUtils.logInfo("WeightApi.Connect mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()");
            return;
        }

        // Cleared first so that callbacks from the new connection are handled.
        forceDisconnect = false;

        // Closing the old gatt before reassigning it makes its later callbacks fail the identity
        // check in onConnectionStateChange.
        if (gatt != null && !newGatt) {
            gatt.disconnect();
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
        }

        // Reset for each connection so that discovery handling and sync can run again.
        servicesDiscovered = false;

        syncInProgress = false;

        // Запустить сканирование ВИ
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }

        // Получить объект ВИ
        device = bluetoothAdapter.getRemoteDevice(MainService.userSettings.weightMacAddress);

        // Подключение к ВИ по протоколу GATT
        gatt = device.connectGatt(context, false, this);

        // The state stays connecting until onServicesDiscovered succeeds.
        setConnectionState(STATE_CONNECTING);
    }

    public void disconnect() {
        disconnectGatt(false);
    }

    /**
     * The state and forceDisconnect are set before the gatt is closed, so the disconnect callback
     * that follows is ignored and does not reconnect.
     */
    public void disconnectGatt(boolean newGatt) {
        Log.d("MBM", "WeightApi.Disconnect");

        setConnectionState(STATE_IDLE);
        forceDisconnect = true;

        if (gatt != null && !newGatt) {
            gatt.disconnect();
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
        }

        // Under the lock, status and pending are set and one thread waiting on condition is woken,
        // so a waiter is released once the link is gone.
        lock.lock();

        try {
            status = 65282;
            pending = false;
            condition.signal();

        } finally {
            lock.unlock();
        }
    }

    /**
     * Example: connected with batteryLevel 80 gives the connected string, an en dash and "80%";
     * idle or any other state gives the disconnected string.
     */
    public String getStatusText() {
        if (connectionState == STATE_CONNECTED) {
            if (batteryLevel != 0)
                return context.getString(R.string.weight_connected) + " \u2013 " + batteryLevel + "%";
            else
                return context.getString(R.string.weight_connected);
        } else if (connectionState == STATE_CONNECTING)
            return context.getString(R.string.weight_connecting);
        else
            return context.getString(R.string.weight_disconnected);
    }

    public boolean isTimerUsed() {
        return MainService.userSettings.weightVersion == DeviceScanner.TYPE_SCALE;
    }

    /**
     * On Bluetooth on, connects only from idle under the same foreground or mode 1 rule, closing
     * any gatt left open. On Bluetooth off, marks the client disconnected and closes gatt.
     */
    public void onBluetoothStateChanged(int state) {
        // Other adapter states, such as turning on or turning off, change nothing.
        if (state == BluetoothAdapter.STATE_ON) {
            if (connectionState == STATE_IDLE &&
                    (MainActivity.appContext != null && !MainActivity.paused || MainService.userSettings.weightReconnectAlways == 1)) {
                connectGatt(false);
            }
        } else if (state == BluetoothAdapter.STATE_OFF) {
            if (connectionState != STATE_IDLE) {
                disconnectGatt(false);
            }
        }
    }

    /**
     * The field is assigned before the text is built, so both the log and WeightFragment get the
     * new state's text; this runs from the constructor and from GATT callbacks.
     */
    public void setConnectionState(int state) {
        connectionState = state;
        Log.d("MBM", "WeightApi.SetConnectionState state=" + getStatusText());
        WeightFragment.setConnectionState(getStatusText());
    }
}
