/*
 * Keeps one Bluetooth LE link to a fitness band and runs it from connection to a configured,
 * synced session. connect() opens a GATT client with this object as its callback. A successful
 * connection starts service discovery, and onServicesDiscovered hands initProfileUtils to
 * discoveryExecutor. That method resolves the model, stores it and the MAC on first pairing, sets
 * up the helper objects and starts authentication. onTestAuthOk then writes the band's settings,
 * enables notifications, reads steps and battery, may sync and reschedules alarms, while
 * onTestAuthFailed arms a retry or ends a pairing. Every model check reads the static
 * MainService.userSettings, and the forceDisconnect, pairingInProgress and authenticated flags
 * decide which callbacks act and when reconnects happen.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.miband_api.IntervalSync;
import evmero.mibandmaster.settings.AuthSettingsActivity;
import evmero.mibandmaster.weather.WeatherIntervalReceiver;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

/**
 * gatt, device, context, bluetoothAdapter, connectionState, lock, condition, status, pending,
 * notifyCallbacks and the two executors are used here but not declared here, so they come from
 * BtClient. The object passes itself to connectGatt, so the GATT callbacks overridden below
 * receive its link's events.
 */
public class MiBandApi extends BtClient {
    public boolean updateInProgress;
    public WindowConfig sensorUtil = new WindowConfig();
    /**
     * Set by initProfileUtils and cleared by connect. While it is true, a second
     * onServicesDiscovered is ignored, so helper setup and authentication run at most once per
     * connection attempt.
     */
    public boolean servicesDiscovered;
    public MiBand1Util miBand1Util = new MiBand1Util();
    public MiBand2Util miBand2Util = new MiBand2Util();
    /**
     * Set true only in onTestAuthOk. onTestAuthFailed, connect and disconnect clear it. sync,
     * checkConnection, writeUserSettings, canSyncTime and the auth retry all read it.
     */
    public boolean authenticated = false;
    /**
     * The periodic reconnect check. The runnable is built once and reused, so removeCallbacks can
     * find and drop the copy that is queued on the main looper.
     */
    public Handler reconnectHandler;
    public Runnable reconnectRunnable;
    /**
     * The delayed auth retry that onTestAuthFailed arms for authMethod 1. It follows the same
     * reuse pattern as the reconnect runnable.
     */
    public Runnable authRetryRunnable;
    public Handler authRetryHandler;
    /**
     * sync and prepareUpdate check this flag. connect resets it to false.
     */
    public boolean syncInProcess = false;
    /**
     * Wall-clock milliseconds of the last reconnect started from onConnectionStateChange. It
     * throttles reconnects to one per second.
     */
    public long lastReconnectTime;
    public MiBandAlertUtil alertUtil = new MiBandAlertUtil();
    public HeartrateMeasurementController heartRateUtil = new HeartrateMeasurementController();
    /**
     * disconnect sets it and connect clears it. While it is set, onConnectionStateChange,
     * onServicesDiscovered and the reconnect runnable return early, so a deliberate disconnect is
     * not undone by the link's own close event.
     */
    public boolean forceDisconnect;
    /**
     * While true, automatic reconnects are suppressed in both onBluetoothStateChanged and
     * onConnectionStateChange. onTestAuthOk, onTestAuthFailed (for authMethod 2) and onPairFailed
     * set it back to false.
     */
    public boolean pairingInProgress;

    /**
     * Latest readings from the band. getStateText shows them in the notification title.
     */
    public int steps;
    public int distance;
    public int batteryLevel;
    public int heartRate;
    public int batteryPercent;
    public boolean charging;
    public int heartRateLimit;

    /**
     * Static, and passed into the UserInfo that starts a full authentication on a band of the Band
     * 1 family.
     */
    public static int userId;
    public int sleepMinutes;
    public int sleepHours;
    public int dayCalories;
    public int goalPercent;
    public boolean syncRequested;
    public static String lastMessage;

    /**
     * The ATT MTU in bytes. It stays at 20 until onMtuChanged reports a granted value with
     * GATT_SUCCESS.
     */
    public int mtuSize = 20;
    /**
     * Replaced in initProfileUtils only when the resolved device type is accepted. An unknown
     * device leaves the previous value in place.
     */
    public FirmwareVersion firmwareVersion = new FirmwareVersion();
    /**
     * Resolves the connected model in initProfileUtils and supplies the executor on which firmware
     * uploads run.
     */
    public DeviceScanner baseProfileUtil = new DeviceScanner();

    public MiBandApi(Context context) {
        super(context);
        // Goes through setConnectionState rather than setting the field directly, so the
        // notification title is refreshed from the start.
        setConnectionState(STATE_IDLE);
    }

    /**
     * The alarm time is in milliseconds. For example, 30 minutes gives 30*60*1000 = 1,800,000 ms
     * from now. A zero or negative intervalSync cancels the alarm.
     */
    public void scheduleSyncAlarm() {
        if (MainService.userSettings.intervalSync > 0) {
            // The product is computed in float because of 60f and then truncated to int before it
            // is added to the current epoch time.
            AppUtils.scheduleAlarm(MainService.appContext, IntervalSync.class, System.currentTimeMillis() + (int)(MainService.userSettings.intervalSync*60f*1000));
        } else {
            AppUtils.cancelAlarm(MainService.appContext, IntervalSync.class);
        }
    }

    public void scheduleWeatherAlarm() {
        // The bandManager check reads the same stored model code as this object's own checks.
        // Weather is therefore scheduled only for the Band 3 family and later, and only when
        // weatherEnabled is 1.
        if (MainService.userSettings.weatherEnabled == 1 && MainService.bandManager.isMiBand3OrLaterFamily()) {
            // Integer arithmetic: a weatherInterval of 60 gives 60*60*1000 = 3,600,000 ms after
            // now.
            AppUtils.scheduleAlarm(MainService.appContext, WeatherIntervalReceiver.class, System.currentTimeMillis() + MainService.userSettings.weatherInterval * 60 * 1000);
        } else {
            AppUtils.cancelAlarm(MainService.appContext, WeatherIntervalReceiver.class);
        }
    }

    /**
     * Reacts to adapter state codes. STATE_ON starts a fresh connection only when the link is idle
     * and no pairing is running. STATE_OFF calls disconnect(true), which keeps the gatt object.
     * Intermediate states only update the icon.
     */
    public void onBluetoothStateChanged(final int state) {

        if (state == BluetoothAdapter.STATE_ON) {
            if (connectionState == STATE_IDLE && !pairingInProgress) {
                connect(true);
            }
        } else if (state == BluetoothAdapter.STATE_OFF) {
            if (connectionState != STATE_IDLE) {
                disconnect(true);
            }
        }
        // HomeFragment draws views, so the icon update is posted to the main thread whatever
        // thread delivered the adapter state.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HomeFragment.updateBluetoothIcon(state);
            }
        });
    }

    /**
     * Called once the link reports connected. When discoveryOnConnect is 1, connect() started a
     * discovery scan before connecting, and that scan is cancelled here now that the link is up.
     */
    public void onConnectedNotify() {
        if (MainService.userSettings.discoveryOnConnect == 1) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
        // authMethod 2 with pairingInProgress means the pairing screen is open. Its snackbar is
        // updated on the main thread, and only when that screen has created one.
        if (MainService.userSettings.authMethod == 2 && pairingInProgress) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (AuthSettingsActivity.snackbar != null) {
                        AuthSettingsActivity.snackbar.setText(MainService.appContext.getString(R.string.connected_auth));
                    }

                }
            });
        }
    }

    /**
     * Changes the pairing prompt by model family. If the stored model is in neither family, the
     * snackbar keeps its text.
     */
    public void onKnock() {
        AppUtils.logInfo("MiBandApi.OnKnock");
        BtErrorReporter.log("Auth knock");
        if (MainService.userSettings.authMethod == 2 && pairingInProgress) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (AuthSettingsActivity.snackbar != null) {
                        if (isMiBand1Family()) {
                            AuthSettingsActivity.snackbar.setText(MainService.appContext.getString(R.string.knock_for_pair));
                        } else if (isMiBand2Plus()) {
                            AuthSettingsActivity.snackbar.setText(MainService.appContext.getString(R.string.press_for_pair));
                        }
                    }
                }
            });

        }
    }

    /**
     * Shows the pair error for 2 seconds or so using Snackbar.LENGTH_SHORT. pairingInProgress is
     * reset inside the posted runnable, so it changes only on the main thread and only when the
     * pairing screen's snackbar exists.
     */
    public void onPairFailed() {
        AppUtils.logWarning("MiBandApi.OnPairFailed");
        BtErrorReporter.log("[ERROR] Pair failed!");
        if (MainService.userSettings.authMethod == 2 && pairingInProgress) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (AuthSettingsActivity.snackbar != null) {
                        pairingInProgress = false;

                        AuthSettingsActivity.snackbar.setText(MainService.appContext.getString(R.string.pair_error));
                        AuthSettingsActivity.snackbar.setDuration(Snackbar.LENGTH_SHORT);
                        AuthSettingsActivity.snackbar.show();
                    }
                }
            });

        }
    }


    public boolean isAuthenticated() {
        return authenticated;
    }


    /**
     * Each single-model check compares the stored model code with one DeviceScanner constant. The
     * family and range checks below are ORs of these.
     */
    public boolean isMiBand1() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_1;
    }

    public boolean isMiBand1A() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_1A;
    }

    public boolean isMiBand1S() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_1S;
    }

    public boolean isMiBand2() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_2;
    }

    public boolean isMiBand2Hrx() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_2_HRX;
    }

    public boolean isMiBand3() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_3;
    }

    public boolean isMiBand3Nfc() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_3_NFC;
    }

    public boolean isMiBand4() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_4;
    }

    public boolean isMiBand4Nfc() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_4_NFC;
    }

    public boolean isMiBand5() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_5;
    }

    public boolean isMiBand5Nfc() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_5_NFC;
    }

    public boolean isMiBand6() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_6;
    }

    public boolean isMiBand6Nfc() {
        return MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_6_NFC;
    }

    /**
     * All model checks read the stored userSettings.mibandVersion, not the connected device. Before first
     * pairing, they reflect whatever model is stored.
     */
    public boolean isMiBand1Family() {
        return isMiBand1() || isMiBand1A() || isMiBand1S();
    }

    public boolean isMiBand2Family() {
        return isMiBand2() || isMiBand2Hrx();
    }

    /**
     * This split drives most branches in the class: a Band 1 family model takes the miBand1Util
     * path, and any model from Band 2 on takes the miBand2Util path. An unknown stored code is in
     * neither family.
     */
    public boolean isMiBand2Plus() {
        return isMiBand2Family() || isMiBand3Family() || isMiBand4Family() || isMiBand5Family() || isMiBand6Family();
    }

    public boolean isMiBand3Family() {
        return isMiBand3() || isMiBand3Nfc();
    }

    /**
     * Bands 3 and 4 share the menu format written by setMenuItemsMb3. Band 5 uses its own format,
     * and this check excludes it.
     */
    public boolean isMiBand3Or4() {
        return isMiBand3Family() || isMiBand4Family();
    }

    public boolean isMiBand3OrLaterFamily() {
        return isMiBand3Family() || isMiBand4Family() || isMiBand5Family() || isMiBand6Family();
    }

    /**
     * Covers Bands 2 to 4 with their variants and excludes the Band 5 and 6 families.
     */
    public boolean isMiBand2To4() {
        return isMiBand2Family() || isMiBand3Family() || isMiBand4Family();
    }

    public boolean isMiBand4Family() {
        return isMiBand4() || isMiBand4Nfc();
    }

    public boolean isMiBand4OrLater() {
        return isMiBand4Family() || isMiBand5Family() || isMiBand6Family();
    }

    public boolean isMiBand5Family() {
        return isMiBand5() || isMiBand5Nfc();
    }

    public boolean isMiBand6Family() {
        return isMiBand6() || isMiBand6Nfc();
    }

    /**
     * Lists models one by one rather than by family. The Band 2 HRX variant and the Band 1 and 1A
     * are false, while the Band 1S and the plain Band 2 are true.
     */
    public boolean hasHeartRateSensor() {
        return isMiBand1S() || isMiBand2() || isMiBand3Family() || isMiBand4Family() || isMiBand5Family() || isMiBand6Family();
    }

    public boolean isMiBand5OrLater() {
        return isMiBand5Family() || isMiBand6Family();
    }

    /**
     * Used to gate setSilentConfig in writeUserSettings. Bands from 4 on return false here;
     * supportsSilentMode covers them instead.
     */
    public boolean isMiBand2Or3() {
        return isMiBand2Family() || isMiBand3Family();
    }

    /**
     * Runs the post-authentication setup in a fixed order. It sets the MTU, announces the
     * connection, then handles first-pairing work and firmware checks. After that it writes the
     * band options and notifications, turns on heart-rate handling, sets the clock and reads steps
     * and battery. It ends with an optional sync and alarm scheduling. Most steps are blocking
     * GATT writes, and each result is logged without stopping the steps after it.
     */
    public void onTestAuthOk() {
        AppUtils.logInfo("MiBandApi.OnTestAuthOk");
        BtErrorReporter.log("Test auth ok");
        authenticated = true;
        // A pairing ends here: the reconnect runs again and the pairing screen's timeout goes.
        pairingInProgress = false;
        if (AuthSettingsActivity.timeoutHandler != null)
            AuthSettingsActivity.timeoutHandler.removeCallbacks(AuthSettingsActivity.timeoutRunnable);
        // requestMtu exists from API 21 on. The wait blocks this thread for up to 2000 ms on the
        // gatt object until onMtuChanged calls notifyLock on it.
        if (Build.VERSION.SDK_INT >= 21 && isMiBand4OrLater()) {
            Log.d("MBM","requestMtu 247");
            gatt.requestMtu(247);
            AppUtils.waitForResponse(gatt, 2000);
        }
        Broadcaster.broadcastBandConnected();
        if (MainService.userSettings.toastAuthOk == 1) {
            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.auth_ok), Toast.LENGTH_SHORT);
        }

        // Closes whichever activity MainService tracks as current, for example an open pairing
        // screen.
        if (MainService.currentActivity != null) {
            MainService.currentActivity.finish();
        }

        BandController.sendCommand(0);
        // onPairOk() runs once per pairing, because it sets isPaired to 1.
        if (MainService.userSettings.isPaired == 0) {
            Log.d("MBM","MiBandApi.OnTestAuthOk call OnPairOk");
            onPairOk();
        }
        if (StatsCountersFragment.appContext != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    StatsCountersFragment.updateCounters();
                }
            });

        }
        // Firmware checks run only when checkUpdate is 1. The resource check is added only for the
        // Band 3 family and later.
        if (MainService.userSettings.checkUpdate == 1) {
            FirmwareUpdater.checkFirmwareUpdate();
            if (isMiBand3OrLaterFamily()) {
                FirmwareUpdater.startResourceCheck();
            }
        }
        // For Band 4 and later, sends a fixed six-byte command through commandWriter with type 3.
        // Nothing is sent when the writer was not created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isMiBand4OrLater()) {
            ColorConfig commandWriter = MainService.bandManager.miBand2Util.commandWriter;
            if (commandWriter != null) {
                commandWriter.write(new byte[]{0x21, 0x00, 0x00, 0x00, 0x00, 0x01}, (byte)3);
            }
        }
        // Menu layouts are pushed on every authentication as well as in writeUserSettings. The
        // Band 3 and 4 format and the Band 5 format go through different writers.
        if (isMiBand3Or4()) {
            miBand2Util.setMenuItemsMb3(MainService.userSettings.menuItemsMb3Str);
        }

        if (isMiBand5Family()) {
            miBand2Util.setMenuItemsMb5(MainService.userSettings.menuItemsMb5Str);
        }

        if (isMiBand2Plus()){
            if (miBand2Util.enableLeParamsNotify()){
                BtErrorReporter.log("Enable le params notify ok");
            } else {
                BtErrorReporter.log("[ERROR] Enable le params notify failed!");
            }
            // Button notifications, together with setInactivityWarnings, are enabled for the Band
            // 2 family only when funcButtonEnabled is 1. From Band 3 on they are always enabled.
            if (MainService.userSettings.funcButtonEnabled == 1 || isMiBand3OrLaterFamily()) {
                if (miBand2Util.enableButtonNotify()){
                    BtErrorReporter.log("Enable button notify ok");
                } else {
                    BtErrorReporter.log("[ERROR] Enable button notify failed!");
                }
                miBand2Util.setInactivityWarnings(39);
            }
        }
        // Silent mode is written for every Band 3 or later model. The language write is skipped
        // for the Band 3 NFC variant only.
        if (isMiBand3OrLaterFamily()) {
            if (miBand2Util.setSilentMode(AppUtils.getSilentModeValue())) {
                BtErrorReporter.log("Set silent mode option ok");
            } else {
                BtErrorReporter.log("[ERROR] Set silent mode option failed!");
            } if (!isMiBand3Nfc()) {
                if (miBand2Util.setLanguage(MainService.userSettings.languageMiband)) {
                    BtErrorReporter.log("Set language ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set language failed!");
                }
            }
        }
        if (hasHeartRateSensor()) {
            heartRateUtil.start();
        }
        // The Band 1 family path. After enabling notifications it reads the steps and battery
        // characteristics once and passes the returned values to the same listeners that handle
        // notifications. The screens therefore get values without waiting for the band's first
        // notification.
        if (isMiBand1Family()) {
            if (miBand1Util.setDateTime(Calendar.getInstance())) {
                BtErrorReporter.log("Set date and time ok");
            } else {
                BtErrorReporter.log("[ERROR] Set date and time failed!");
            }
            if (MainService.userSettings.realtimeSteps == 1) {
                if (miBand1Util.enableRealtimeStepsNotifications()) {
                    BtErrorReporter.log("Enable realtime steps notify ok");
                } else {
                    BtErrorReporter.log("[ERROR] Enable realtime steps notify failed!");
                }
            }

            new ReminderScheduler(miBand1Util).onDataReceived(readCharacteristic(miBand1Util.realtimeStepsChar));

            if (miBand1Util.enableBatteryNotifications()) {
                BtErrorReporter.log("Enable battery notify ok");
            } else {
                BtErrorReporter.log("[ERROR] Enable battery notify failed!");
            }
            new BatteryListener(miBand1Util).onDataReceived(readCharacteristic(miBand1Util.batteryChar));
        } else if (isMiBand2Plus()) {
            if (miBand2Util.setDateTime(Calendar.getInstance())) {
                BtErrorReporter.log("Set date and time ok");
            } else {
                BtErrorReporter.log("[ERROR] Set date and time failed!");
            }
            if (MainService.userSettings.realtimeSteps == 1) {
                if (miBand2Util.enableRealtimeSteps()) {
                    BtErrorReporter.log("Enable realtime steps notify ok");
                } else {
                    BtErrorReporter.log("[ERROR] Enable realtime steps notify failed!");
                }
            }

            new RealtimeStepsListener(miBand2Util).onDataReceived(readCharacteristic(miBand2Util.charRealtimeSteps));

            if (miBand2Util.enableBatteryNotify()) {
                BtErrorReporter.log("Enable battery notify ok");
            } else {
                BtErrorReporter.log("[ERROR] Enable battery notify failed!");
            }

            new MiBand2BatteryListener(miBand2Util).onDataReceived(readCharacteristic(miBand2Util.charBattery));

            // The two calls differ only in their first byte. Their log lines call them the in-call
            // and SMS displays.
            if (miBand2Util.setRotateWristSwitch((byte)0, (byte)1)) {
                BtErrorReporter.log("Set incall display ok");
            } else {
                BtErrorReporter.log("[ERROR] Set incall display failed!");
            }
            if (miBand2Util.setRotateWristSwitch((byte)1, (byte)1)) {
                BtErrorReporter.log("Set sms display ok");
            } else {
                BtErrorReporter.log("[ERROR] Set sms display failed!");
            }
        }
        // Here the heart-rate type is written only for Band 2 and later. A Band 1S gets it only
        // from writeUserSettings, which covers every model with a sensor.
        if (hasHeartRateSensor()) {
            if (isMiBand2Plus()) {
                if (MainService.bandManager.heartRateUtil.setType(MainService.userSettings.hrType)) {
                    BtErrorReporter.log("Set hr type ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set hr type failed!");
                }
            }
        }
        // Syncs only when shouldSyncNow allows it. The alarms below are rescheduled after every
        // successful authentication, so the sync interval counts again from now.
        if (AppUtils.shouldSyncNow()) {
            sync();
        }

        scheduleSyncAlarm();
        scheduleWeatherAlarm();
        if (isMiBand3OrLaterFamily()) {
            // The weather refresh, and the alarm UI refresh for Band 4 and later, run on a
            // separate thread so this setup path is not held up by them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WeatherNotifier.refresh();
                    if (isMiBand4OrLater()) {
                        AlarmUtil.refreshUi();
                    }
                }
            }).start();
        }
    }

    /**
     * The reaction depends on authMethod. For 1 it shows a hint about the companion app and
     * retries in 5 seconds. For 2 it ends a running pairing by disconnecting once and shows the
     * auth error. For any other value it only clears the flag.
     */
    public void onTestAuthFailed() {
        AppUtils.logWarning("MiBandApi.OnTestAuthFailed");
        BtErrorReporter.log("[ERROR] Test auth failed!");

        authenticated = false;
        int authMethod = MainService.userSettings.authMethod;
        if (authMethod != 1) {
            if (authMethod == 2) {
                if (pairingInProgress) {
                    pairingInProgress = false;
                    disconnect();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (AuthSettingsActivity.snackbar != null) {
                            AuthSettingsActivity.snackbar.setText(MainService.appContext.getString(R.string.auth_error));
                        }
                    }
                });
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PackageManager pm = MainService.appContext.getPackageManager();
                    // Tests whether the companion app package is installed, by asking the package
                    // manager for its launch intent. The toast about running it is shown only when
                    // toastRunMifit is 1, while the not-installed toast is always shown.
                    if (pm.getLaunchIntentForPackage("com.xiaomi.hm.health") != null) {
                        if (MainService.userSettings.toastRunMifit == 1) {
                            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.run_mifit), Toast.LENGTH_SHORT);
                        }
                        AppUtils.logWarning("MiBandApi.OnTestAuthFailed Run Mi Fit");
                        BtErrorReporter.log("[ERROR] Test auth failed! (need to run Mi Fit)");
                    } else {
                        AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.no_mifit), Toast.LENGTH_SHORT);
                        AppUtils.logWarning("MiBandApi.OnTestAuthFailed Mi Fit not installed");
                        BtErrorReporter.log("[ERROR] Test auth failed! (need to install Mi Fit)");
                    }
                }
            });
            // The retry re-runs the test routine of the stored model's family, and only if the
            // band is still not authenticated when the 5,000 ms delay ends.
            if (authRetryRunnable == null) {
                authRetryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        BtErrorReporter.log("Auth retry...");
                        if (!isAuthenticated()) {
                            if (isMiBand1Family()) {
                                miBand1Util.runTestAuth();
                            } else if (isMiBand2Plus()) {
                                miBand2Util.runTestAuthRunnable();
                            }
                        }
                    }
                };
            }
            // Removing any queued retry before posting a new one keeps at most one retry queued on
            // the main looper, even when failures arrive close together.
            if (authRetryHandler != null) {
                authRetryHandler.removeCallbacks(authRetryRunnable);
            }
            authRetryHandler = new Handler(Looper.getMainLooper());
            authRetryHandler.postDelayed(authRetryRunnable, 5000);
        }
    }

    /**
     * isPaired 1 is saved before the settings are written, so a failed write does not repeat
     * pairing on the next connect.
     */
    public void onPairOk() {
        AppUtils.logInfo("MiBandApi.OnPairOk");
        BtErrorReporter.log("Pair ok");
        // Closes the current activity as onTestAuthOk does, so the pairing screen ends.
        if ((MainService.currentActivity != null)) {
            MainService.currentActivity.finish();
        }
        MainService.userSettings.isPaired = 1;
        SettingsDatabase.updateSettings();
        // writeUserSettings returns early unless the link is connected and authenticated. When
        // called from onTestAuthOk, both hold.
        writeUserSettings();
    }

    /**
     * Runs on discoveryExecutor after a successful discovery. It first marks the services as
     * discovered, so a repeated discovery callback is ignored. It then resolves the model and
     * rejects unknown devices. On first pairing it stores the model and address. Finally it sets
     * up the helper objects in order and starts authentication.
     */
    public void initProfileUtils() {
        Log.d("MBM","MiBandApi.OnServicesDiscovered");
        servicesDiscovered = true;
        FirmwareVersion resolvedVersion = baseProfileUtil.resolveVersion(this);

        int deviceType = -1;

        if (resolvedVersion != null) {
            deviceType = resolvedVersion.deviceType;
        }
        // A null version, a type of -1 or a type above MI_BAND_6_NFC counts as an unknown device.
        // Example: the resolver returns null, deviceType stays -1, the pairing screen shows the
        // unknown-device text and the method returns. servicesDiscovered stays true until the next
        // connect.
        if (resolvedVersion == null || deviceType == -1 || deviceType > DeviceScanner.MI_BAND_6_NFC) {

            if (MainService.userSettings.authMethod == 2 && pairingInProgress) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (AuthSettingsActivity.snackbar != null) {
                            AuthSettingsActivity.snackbar.setText(MainService.appContext.getString(R.string.unknown_device));
                        }
                    }
                });
            }
            BtErrorReporter.log("[ERROR] Base profile util initializing failed! (unknown device)");
            AppUtils.logWarning("MiBandApi.OnServicesDiscovered mBaseProfileUtil init failed!");
            return;
        }
        firmwareVersion = resolvedVersion;

        // isPaired 0 means first pairing. The discovered model and this device's MAC become the
        // stored identity, and later connections reuse them.
        if (MainService.userSettings.isPaired == 0) {
            MainService.userSettings.mibandVersion = deviceType;
            MainService.userSettings.macAddress = this.device.getAddress();

            SettingsDatabase.updateSettings();
            // The menu header and the notification buttons are refreshed because the stored model
            // and MAC have just changed.
            MainActivity.updateMenuHeader();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MainService.updateNotificationButtons();
                    MainService.postNotification();
                }
            });


            AppUtils.showToast(context, context.getString(R.string.paired) + " " + getDeviceName(), Toast.LENGTH_SHORT);
            BtErrorReporter.log("Paired " + getDeviceName());
            if (MainService.currentActivity != null) {
                MainService.currentActivity.finish();
            }

        }
        BtErrorReporter.log("Base profile util initializing ok (paired "+getDeviceName()+")");
        // Each helper initialization that fails logs and returns. Authentication is then never
        // started, so the link stays up but unauthenticated until the next connect.
        if (!alertUtil.initialize(this)){
            AppUtils.logWarning("MiBandApi.OnServicesDiscovered mAlertUtil init failed!");
            BtErrorReporter.log("[ERROR] Alert util initializing failed!");
            return;
        }
        // The heart-rate helper is required only for models with a sensor; for the others it is
        // skipped.
        if (hasHeartRateSensor() && !heartRateUtil.init(this)){
            AppUtils.logWarning("MiBandApi.OnServicesDiscovered mHeartrateUtil init failed!");
            BtErrorReporter.log("[ERROR] Heartrate util initializing failed!");
            return;
        }
        if (isMiBand1Family()) {
            if (!miBand1Util.initialize(this)){
                AppUtils.logWarning("MiBandApi.OnServicesDiscovered mMiBand1Util init failed!");
                BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed!");
                return;
            }
            if (miBand1Util.enableNotifications()){
                BtErrorReporter.log("Enable notification notify ok");
            } else {
                BtErrorReporter.log("[ERROR] Enable notification notify failed!");
            }

            // authMethod 1 runs the test routine and 2 the full routine with a UserInfo built from
            // userId. Any other value starts neither.
            if (MainService.userSettings.authMethod == 1) {
                miBand1Util.runTestAuth();
            } else if (MainService.userSettings.authMethod == 2) {
                miBand1Util.runAuth(new UserInfo(userId, (byte) 0, (byte) 0, (byte) 0, (byte) 0, "".getBytes()));
            }

        } else if (isMiBand2Plus()) {
            if (!miBand2Util.init(this)){
                AppUtils.logWarning("MiBandApi.OnServicesDiscovered mMiBand2Util init failed!");
                BtErrorReporter.log("[ERROR] Mi Band 2 util initializing failed!");
                return;
            }
            // From Band 2 on, sensorUtil must also initialize before authentication starts.
            if (!sensorUtil.init(this)){
                AppUtils.logWarning("MiBandApi.OnServicesDiscovered mSensorUtil init failed!");
                BtErrorReporter.log("[ERROR] Sensor util initializing failed!");
                return;
            }
            if (MainService.userSettings.authMethod == 1) {
                miBand2Util.runTestAuthRunnable();
            } else if (MainService.userSettings.authMethod == 2) {
                miBand2Util.runAuthRunnable();
            }
        }
    }



    /**
     * Called when a sync ends. It shows the success snackbar, refreshes the home labels and
     * updates the sleep data. The charts are redrawn on the main thread, but r runs at once on the
     * caller's thread, without waiting for that posted redraw.
     */
    public void onSyncEnded(final Runnable r) {
        Log.d("MBM","MiBandApi.OnSyncEnded");


        showSnackbar(MainService.appContext.getString(R.string.sync_ok), true);
        refreshNotifications();
        SleepDB.updateSleepData(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (StepsFragment.instance != null) {
                    StepsFragment.refreshCharts();
                }
                if (SleepFragment.instance != null) {
                    SleepFragment.refreshChart();
                }
                if (HomeFragment.appContext != null) {
                    HomeFragment.updateSleepChart();
                }
            }
        });
        if (r != null) {
            r.run();
        }
    }

    public void onTestAuthFailedNotUsed() {
    }

    /**
     * A watchdog with a 10-second period on the main looper. Example: connect at t=0 queues a run
     * at 10 s. At 10 s the run queues the next one at 20 s and calls reconnect if the link is
     * down. The chain stops when authMethod is 3, when forceDisconnect is set or when the adapter
     * is off.
     */
    public void scheduleReconnect() {
        if (reconnectRunnable == null) {
            reconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    if (MainService.userSettings.authMethod == 3){
                        AppUtils.logWarning("MiBandApi.ReconnectThread MainService.mSettingsInfo.auth_method == AUTH_NO_SET");
                        return;
                    }
                    if (forceDisconnect) {
                        AppUtils.logWarning("MiBandApi.ReconnectThread mForceDisconnect=true");
                        return;
                    }
                    // With the adapter off, disconnect() also removes the queued watchdog, so no
                    // further runs happen.
                    if (!bluetoothAdapter.isEnabled()) {
                        AppUtils.logWarning("MiBandApi.ReconnectThread !mBluetoothAdapter.isEnabled()");
                        disconnect();
                        return;
                    }
                    // Requeued before the connection test. connect itself calls scheduleReconnect,
                    // which removes this copy and posts afresh, so only one run stays queued.
                    scheduleReconnect();
                    if (!isConnected()) {
                        Log.e("MBM","MiBandApi.ReconnectThread !IsConnected()");
                        reconnect();
                    }
                }
            };
        }
        // Each call replaces the handler with a new one on the main looper. removeCallbacks on the
        // old one clears the copy queued there.
        if (reconnectHandler != null) {
            reconnectHandler.removeCallbacks(reconnectRunnable);
        }
        reconnectHandler = new Handler(Looper.getMainLooper());
        reconnectHandler.postDelayed(reconnectRunnable, 10000L);
    }

    /**
     * The firmware string is handed to an upgrade runnable on the resolver's executor. When that
     * executor is null, the call only logs.
     */
    public void runUpdateMiBand1Firmware(final String s) {
        Log.d("MBM","MiBandApi RunUpdateMiBand1FirmwareRunnable");

        if (baseProfileUtil.firmwareUpdateExecutor == null) {
            AppUtils.logWarning("MiBandApi.RunUpdateMiBand1FirmwareRunnable mBaseProfileUtil.mFirmwareUpdateExecutorService == null");
        } else {
            baseProfileUtil.firmwareUpdateExecutor.execute(new UpgradeMiBand1FirmwareRunnable(this, s));
        }
    }

    /**
     * Handles link state changes. A successful connect starts service discovery. Any other state
     * or status may refresh the gatt cache, queue a throttled reconnect and end a running pairing
     * through its timeout runnable.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // After a reconnect, a closed gatt can still deliver events. The identity check drops them
        // so they cannot act on the current link.
        if (gatt != this.gatt) {
            Log.d("MBM", "MiBandApi.btGattCallback.onConnectionStateChange wrong gatt=" + gatt.toString());
            return;
        }
        if (forceDisconnect) {
            AppUtils.logWarning("MiBandApi.btGattCallback.onConnectionStateChange mForceDisconnect=true");
            BtErrorReporter.log("Connection state change ignore (force disconnect)");
            return;
        }
        // Maps the BluetoothProfile state codes 0 to 3 to their names for the error log. Any other
        // code logs an empty name.
        BtErrorReporter.log("Connection state change to " + (newState == 2 ? "[Connected]"
                : newState == 1 ? "[Connecting]" : newState == 0 ? "[Disconnected]" : newState == 3 ? "[Disconnecting]" : "")
                + " with status=" + status);
        Log.d("MBM", "MiBandApi.btGattCallback.onConnectionStateChange status=" + status + ", newState=" + newState);
        // Only a CONNECTED state with GATT_SUCCESS counts as connected. CONNECTED with any other
        // status goes down the failure branch.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            onConnectedNotify();
            // Once linked, the pairing screen's timeout is removed so it does not end the attempt
            // during discovery and authentication.
            Handler timeoutHandler = AuthSettingsActivity.timeoutHandler;
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(AuthSettingsActivity.timeoutRunnable);
            }
            if (!gatt.discoverServices()) {
                AppUtils.logWarning("MiBandApi.btGattCallback.onConnectionStateChange !discoverServices");
                BtErrorReporter.log("[ERROR] Discovering services failed!");
                // A failed discoverServices leaves the link without any retry here. The cache
                // refresh happens at most once, because its flag is then cleared.
                if (isRefreshGattEnabled()) {
                    BtErrorReporter.log("Refresh gatt");
                    refreshGatt();
                    setRefreshGatt(false);
                }
            } else {
                BtErrorReporter.log("Discovering services...");
            }
        } else {
            if (status == 133 || status == 22 || status == 8) {
                BandController.sendCommand(4);
            }
            if (isRefreshGattEnabled()) {
                BtErrorReporter.log("Refresh gatt");
                refreshGatt();
                setRefreshGatt(false);
            }
            // An automatic reconnect needs the adapter enabled, no pairing running, authMethod not
            // 3, and the default adapter reporting STATE_ON or STATE_TURNING_ON. Otherwise only
            // the state is logged.
            if (bluetoothAdapter.isEnabled() && !pairingInProgress && MainService.userSettings.authMethod != 3) {
                int state = BluetoothAdapter.getDefaultAdapter().getState();
                if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_TURNING_ON) {
                    AppUtils.logInfo("MiBandApi.btGattCallback.onConnectionStateChange state=" + state);
                } else {
                    BtErrorReporter.log("Execute reconnect...");
                    // Runs on reconnectExecutor, so the possible one-second sleep does not hold
                    // the thread that delivers GATT callbacks.
                    reconnectExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("MBM", "MiBandApi.btGattCallback.onConnectionStateChange Reconnect...");
                            // Avoid reconnecting more than once per second
                            if (Calendar.getInstance().getTimeInMillis() - lastReconnectTime < 1000L) {
                                // Example: the last reconnect started at 5,000 ms and this one at
                                // 5,400 ms. The gap of 400 is under 1000, so it sleeps 1000 ms and
                                // reconnects at about 6,400 ms.
                                AppUtils.logWarning("MiBandApi.btGattCallback.onConnectionStateChange Reconnect sleep 1000ms...");
                                AppUtils.sleepMillis(1000);
                            }
                            lastReconnectTime = Calendar.getInstance().getTimeInMillis();
                            reconnect();
                        }
                    });
                }
            }
            // During a pairing, a dropped link runs the pairing screen's timeout right away
            // instead of waiting for it to fire.
            if (pairingInProgress) {
                Runnable timeoutRunnable = AuthSettingsActivity.timeoutRunnable;
                if (timeoutRunnable != null) {
                    timeoutRunnable.run();
                }
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.d("MBM", "onMtuChanged " + mtu + " " + status);
        // Band 4 and later request 247 bytes, but the band may grant less. Whatever value comes
        // with GATT_SUCCESS is kept.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mtuSize = mtu;
        }
        // The waiter is released even when status is non-zero, so the wait in onTestAuthOk returns at once
        // instead of running out its 2000 ms. mtuSize then keeps its previous value.
        AppUtils.notifyLock(this.gatt);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.d("MBM", "MiBandApi.btGattCallback.onServicesDiscovered");
        if (servicesDiscovered) {
            AppUtils.logWarning("MiBandApi.btGattCallback.onServicesDiscovered x2");
            BtErrorReporter.log("Services discovered ignore (called twice)");
            return;
        }
        if (forceDisconnect) {
            AppUtils.logWarning("MiBandApi.btGattCallback.onServicesDiscovered mForceDisconnect=true");
            BtErrorReporter.log("Services discovered ignore (force disconnect)");
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BtErrorReporter.log("Services discovered ok");
            setConnectionState(STATE_CONNECTED);
            // initProfileUtils makes blocking GATT calls, so it is moved off the callback thread
            // onto discoveryExecutor.
            discoveryExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    initProfileUtils();
                }
            });
        } else {
            BtErrorReporter.log("[ERROR] Services discovered failed!");
            // A failed discovery leaves the link idle. Recovery then comes from the watchdog that
            // connect queued.
            setConnectionState(STATE_IDLE);
        }
    }

    /**
     * Same executor hand-off as the Band 1 upgrade, using the upgrade runnable for Band 2
     * firmware.
     */
    public void runUpdateMiBand2Firmware(final FirmwareInfo firmwareInfo) {
        Log.d("MBM","MiBandApi RunUpdateMiBand2FirmwareRunnable");

        if (baseProfileUtil.firmwareUpdateExecutor == null) {
            AppUtils.logWarning("MiBandApi.RunUpdateMiBand2FirmwareRunnable mBaseProfileUtil.mFirmwareUpdateExecutorService == null");
        } else {
            baseProfileUtil.firmwareUpdateExecutor.execute(new FirmwareUpgradeRunnable(this, firmwareInfo));
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing check shows its toast. Example: with
     * Bluetooth off and no band paired, the user sees only the Bluetooth-off toast.
     */
    public boolean checkConnection() {

        if (!bluetoothAdapter.isEnabled()) {
            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.bluetooth_off), Toast.LENGTH_SHORT);
            AppUtils.logWarning("MiBandApi.CheckConnection !mBluetoothAdapter.isEnabled()");
            return false;
        }
        if (MainService.userSettings.authMethod == 3) {
            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.no_pair), Toast.LENGTH_SHORT);
            AppUtils.logWarning("MiBandApi.CheckConnection MainService.mSettingsInfo.auth_method == 3");
            return false;
        }
        if (!isConnected()) {
            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.no_connect), Toast.LENGTH_SHORT);
            AppUtils.logWarning("MiBandApi.CheckConnection !IsConnected()");
            return false;
        }
        if (!isAuthenticated()) {
            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.no_auth), Toast.LENGTH_SHORT);
            AppUtils.logWarning("MiBandApi.CheckConnection !IsAuth()");
            return false;
        }
        return true;
    }

    /** The home screen's Bluetooth button: switches the phone's Bluetooth off when it is on, else on. */
    public void toggleBluetooth() {
        if (bluetoothAdapter.isEnabled()) {
            // The results of disable and enable are not checked here.
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.enable();
        }
    }

    /** HomeFragment tells the band when the home screen is left; the band link keeps running as it is. */
    public void onHomePause() {
    }

    /** Marks an upload as running; refused while a sync is running. */
    public boolean prepareUpdate() {
        if (syncInProcess) {
            return false;
        }
        updateInProgress = true;
        return true;
    }

    /**
     * True while the current firmwareVersion has no otherVersion value.
     */
    public boolean needsResourceVersionRefresh() {
        return firmwareVersion.otherVersion == null;
    }

    /**
     * Same executor hand-off, with the upgrade runnable used for Band 4 and 5 firmware.
     */
    public void runUpdateMiBand4or5Firmware(final FirmwareInfo firmwareInfo) {
        Log.d("MBM","MiBandApi RunUpdateMiBand4or5FirmwareRunnable");

        if (baseProfileUtil.firmwareUpdateExecutor == null) {
            AppUtils.logWarning("MiBandApi.RunUpdateMiBand4or5FirmwareRunnable mBaseProfileUtil.mFirmwareUpdateExecutorService == null");
        } else {
            baseProfileUtil.firmwareUpdateExecutor.execute(new UpgradeMiBand4FirmwareRunnable(this, firmwareInfo));
        }
    }

    /**
     * Reconnect is a full connect: it closes any old gatt, resets the session flags and opens a
     * new client.
     */
    public void reconnect() {
        connect(false);
    }

    /**
     * Every state change goes through here, so the notification title always follows
     * connectionState.
     */
    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
        Log.d("MBM","MiBandApi.SetConnectionState state="+getStateText());
        notifyStateChanged();
    }

    /**
     * Any existing gatt is closed before the new connection is opened, whatever gattSaved says.
     */
    public void connect(boolean gattSaved) {
        Log.d("MBM","MiBandApi.Connect");
        // The error log is cleared so it holds only the steps of this attempt.
        BtErrorReporter.clear();
        BtErrorReporter.log("Connect");
        MainActivity.updateMenuHeader();
        if (MainService.userSettings == null) {
            AppUtils.logWarning("MiBandApi.Connect MainService.mSettingsInfo == null");
            BtErrorReporter.log("[ERROR] MainService.mSettingsInfo is null!");
            return;
        }
        // Constants.NONE means no band has been paired, so there is nothing to connect to.
        if (MainService.userSettings.macAddress.equals(Constants.NONE)){
            AppUtils.logInfo("MiBandApi.Connect MainService.mSettingsInfo.mac_address.equals(DefSettings.ADDRESS)");
            BtErrorReporter.log("[ERROR] Need to pair device!");
            return;
        }

        if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()){
            AppUtils.logWarning("MiBandApi.Connect mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()");
            BtErrorReporter.log("[ERROR] Bluetooth adapter not enabled!");
            return;
        }

        // Cleared before the new link exists, so the callbacks of this attempt are processed
        // again.
        this.forceDisconnect = false;
        this.device = this.bluetoothAdapter.getRemoteDevice(MainService.userSettings.macAddress);

        if (this.gatt != null) {
            BtErrorReporter.log("Close old connection");
            this.gatt.disconnect();
            if (this.gatt != null) {
                this.gatt.close();
                this.gatt = null;
            }
        }
        // Resetting these flags lets the next discovery run initProfileUtils and authentication
        // again, and lets sync start afresh.
        this.servicesDiscovered = false;
        this.authenticated = false;
        this.syncInProcess = false;
        this.refreshNotifications();

        // Discovery is started before connecting when discoveryOnConnect is 1. onConnectedNotify
        // cancels it once the link is up.
        if (MainService.userSettings.discoveryOnConnect == 1 && !bluetoothAdapter.isDiscovering()) {
            if (bluetoothAdapter.startDiscovery()) {
                BtErrorReporter.log("PrepareWrite discovery ok");
            } else {
                BtErrorReporter.log("[ERROR] PrepareWrite discovery failed!");
            }
        }

        if (this.device != null && this.context != null){
            // autoConnect is false, so Android makes a direct connection attempt. This object
            // receives every callback of the new gatt.
            this.gatt = this.device.connectGatt(this.context, false, this);
            BtErrorReporter.log("Connecting to device [" + MainService.userSettings.macAddress + "]...");
            setConnectionState(STATE_CONNECTING);
            // Only a started attempt arms the watchdog. The early returns above leave any
            // already-queued run in place.
            scheduleReconnect();
        }
    }

    public void sync() {
        sync(false, null);
    }

    public void disconnect() {
        disconnect(false);
    }

    public void sync(boolean runManually) {
        sync(runManually, null);
    }

    /**
     * The state goes idle and forceDisconnect is set first, so the close event this causes is
     * ignored and no reconnect follows. With gattSaved true, the gatt object is kept open;
     * onBluetoothStateChanged uses this when the adapter turns off.
     */
    public void disconnect(boolean gattSaved) {
        AppUtils.logInfo("MiBandApi.Disconnect");
        BtErrorReporter.log("Disconnect");
        setConnectionState(STATE_IDLE);
        forceDisconnect = true;
        this.authenticated = false;
        BandController.sendCommand(3);
        if (this.gatt != null && !gattSaved) {
            BtErrorReporter.log("Close connection");
            this.gatt.disconnect();
            if (this.gatt != null) {
                this.gatt.close();
                this.gatt = null;
            }
        }
        // Stops the watchdog so a deliberate disconnect stays down until connect is called again.
        if (reconnectHandler != null) {
            reconnectHandler.removeCallbacks(reconnectRunnable);
        }
        HeartrateMeasurementController heartrateMeasurementUtil = heartRateUtil;
        // Ends an active heart-rate measurement and redraws its chart.
        if (heartrateMeasurementUtil.active) {
            heartrateMeasurementUtil.active = false;
            new Handler(Looper.getMainLooper()).post(HeartRateFragment::refreshChart); // it draws: on the UI thread
        }

        // Release any thread waiting for a pending GATT operation
        this.lock.lock();
        try {
            // Waiters on the condition read status and pending once they wake, so both are set
            // while the lock is held. signalAll() wakes every waiting thread.
            this.status = 65282;
            this.pending = false;
            this.condition.signalAll();
        } finally {
            this.lock.unlock();
        }
        // Drops the registered notification handlers, so a later link registers its own.
        if (this.notifyCallbacks != null) {
            this.notifyCallbacks.clear();
        }
    }

    /**
     * Only one sync runs at a time. A manual sync checks the connection and shows toasts on
     * failure, while an automatic one checks authentication silently. The sync runs on a new
     * thread and passes onFinished to the family's sync routine. For an unknown model the thread
     * does nothing and onFinished is not run.
     */
    public void sync(boolean runManually, final Runnable onFinished) {
        AppUtils.logInfo("MiBandApi.Sync runManually=" + runManually);

        if (this.syncInProcess) {
            AppUtils.logInfo("MiBandApi.Sync mSyncInProcess");
            return;
        }
        if (runManually) {
            if (!checkConnection()) {
                AppUtils.logInfo("MiBandApi.Sync !CheckConnection()");
                return;
            }
        } else if (!this.isAuthenticated()){
            AppUtils.logInfo("MiBandApi.Sync !IsAuth()");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isMiBand1Family()) {
                    if (MainService.bandManager.miBand1Util == null) {
                        AppUtils.logWarning("MiBandApi.Sync mMiBand1Util  == null");
                        return;
                    }
                    miBand1Util.runActivityDataSync(onFinished);
                } else if (isMiBand2Plus()) {
                    if (miBand2Util == null) {
                        AppUtils.logWarning("MiBandApi.Sync mMiBand2Util  == null");
                        return;
                    }
                    miBand2Util.runActivityDataSyncRunnable(onFinished);
                }
            }
        }).start();
    }

    /**
     * Sends the alert only after checkConnection passes, then shows a done toast.
     */
    public void vibrateDevice() {
        if (!checkConnection()) {
            return;
        }
        alertUtil.sendCustomAlert(500, 500, 3);
        AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.done), Toast.LENGTH_SHORT);
    }

    /**
     * getStateText is called inside the posted runnable. The title therefore shows the state at
     * the time the runnable runs, not at the time of the change.
     */
    public void notifyStateChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MainService.notification != null) {
                    MainService.setNotificationTitle(getStateText());
                    MainService.postNotification();
                }
            }
        });
    }


    /**
     * Band 1 family models get one icon. Every other stored model, unknown ones included, gets the
     * other.
     */
    public int getStatusIconId() {
        if (isMiBand1Family()) {
            return Constants.ICON_MIBAND1;
        }
        return Constants.ICON_MIBAND2;
    }

    /**
     * Updates the home screen labels, and only while HomeFragment has a context.
     */
    public void refreshNotifications() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (HomeFragment.appContext != null) {
                    HomeFragment.updateLabels();
                }
            }
        });
    }



    /**
     * Builds the notification title. It is the connecting or disconnected text unless the state is
     * CONNECTED. In that case notificationDataType picks an extra field, and unknown types give
     * plain connected.
     */
    public String getStateText() {
        String string;
        int state = this.connectionState;
        if(state == STATE_CONNECTED) {

            switch(MainService.userSettings.notificationDataType) {
                case 0: {

                    // A batteryPercent of 0 counts as not yet known, so only the connected text is
                    // shown.
                    string = (batteryPercent != 0 ? (this.context.getString(R.string.connected) + " – " + batteryPercent + "%") : this.context.getString(R.string.connected));
                    break;
                }
                case 1: {
                    string = this.context.getString(R.string.connected) + " – " + heartRate + " " + this.context.getString(R.string.bpm);
                    break;
                }
                case 2: {
                    string = this.context.getString(R.string.connected) + " – " + steps + " " + this.context.getString(R.string.steps_count);
                    break;
                }
                case 3: {
                    string = this.context.getString(R.string.connected) + " – " + AppUtils.getCurrentTimeText();
                    break;
                }
                case 4: {
                    int calories = AppUtils.calculateCalories(steps, WeightData.getWeight());
                    string = this.context.getString(R.string.connected) + " – " + calories + " " + this.context.getString(R.string.kkal);
                    break;
                }
                case 5: {
                    // Float division, so the percentage is not truncated to 0. Example: 5,000
                    // steps with a goal of 8,000 gives 0.625 × 100 = 62.5, shown as 62%.
                    int percent = (int)(((float)MainService.bandManager.steps / MainService.userSettings.stepsGoal) * 100);
                    string = this.context.getString(R.string.connected) + " – " + percent + "%";
                    break;
                }
                default: {
                    string = this.context.getString(R.string.connected);
                    break;
                }
            }
        } else if(state == STATE_CONNECTING) {
            string = this.context.getString(R.string.connecting);
        } else {
            string = this.context.getString(R.string.disconnected);
        }
        return string;
    }

    /**
     * Shows the text on each of the three screens' snackbars that exists. Success gives a short
     * display, and failure stays until it is dismissed.
     */
    public void showSnackbar(final String text, final boolean isSuccess) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (StepsFragment.snackbar != null) {
                    StepsFragment.snackbar.setText(text);

                    if (isSuccess) {
                        StepsFragment.snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    } else {
                        StepsFragment.snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    }
                    StepsFragment.snackbar.show();
                }
                if (HeartRateFragment.snackbar != null) {
                    HeartRateFragment.snackbar.setText(text);
                    if (isSuccess) {
                        HeartRateFragment.snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    } else {
                        HeartRateFragment.snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    }
                    HeartRateFragment.snackbar.show();
                }
                if (SleepFragment.snackbar != null) {
                    SleepFragment.snackbar.setText(text);
                    if (isSuccess) {
                        SleepFragment.snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    } else {
                        SleepFragment.snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    }
                    SleepFragment.snackbar.show();
                }
            }
        });
    }

    /**
     * Returns "-" when the stored model code matches none of the known models.
     */
    public String getDeviceName() {
        if (isMiBand1()) {
            return "Mi Band 1";
        } else if (isMiBand1A()) {
            return "Mi Band 1A";
        } else if (isMiBand1S()) {
            return "Mi Band 1S";
        } else if (isMiBand2()) {
            return "Mi Band 2";
        } else if (isMiBand2Hrx()) {
            return "Mi Band 2 HRX";
        } else if (isMiBand3()) {
            return "Mi Band 3";
        } else if (isMiBand3Nfc()) {
            return "Mi Band 3 NFC";
        } else if (isMiBand4()) {
            return "Mi Band 4";
        } else if (isMiBand4Nfc()) {
            return "Mi Band 4 NFC";
        } else if (isMiBand5()) {
            return "Mi Band 5";
        } else if (isMiBand5Nfc()) {
            return "Mi Band 5 NFC";
        } else if (isMiBand6()) {
            return "Mi Band 6";
        } else if (isMiBand6Nfc()) {
            return "Mi Band 6 NFC";
        } else {
            return "-";
        }
    }


    /**
     * Pushes all stored user options to the band, and only while connected and authenticated.
     * Writes are chosen by model family. Each one is logged, and a failed write does not stop the
     * writes after it. Alarms are rewritten for every model, and reminders from Band 4 on.
     */
    public void writeUserSettings() {
        AppUtils.logInfo("MiBandApi.WriteUserSettings");
        BtErrorReporter.log("Write user settings...");

        if (!isConnected()) {
            Log.d("MBM","MiBandApi.WriteUserSettings !IsConnected()");
            BtErrorReporter.log("[ERROR] Write user settings failed! (not connected)");
            return;
        }
        if (!isAuthenticated()) {
            Log.d("MBM","MiBandApi.WriteUserSettings !IsAuth()");
            BtErrorReporter.log("[ERROR] Write user settings failed! (no auth)");
            return;
        }

        if (isMiBand2Plus()) {
            if (isMiBand2Family()) {
                if (miBand2Util.setFlipWrist(MainService.userSettings.flipWrist == 1)) {
                    BtErrorReporter.log("Set flip wrist ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set flip wrist failed!");
                }
                if (miBand2Util.setAntiLost(MainService.userSettings.antiLost == 1)) {
                    BtErrorReporter.log("Set anti lost ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set anti lost failed!");
                }
                // timeType 1 is sent as the byte 3. Any other value is sent as 0.
                if (miBand2Util.setTimeType((MainService.userSettings.timeType == 1)? (byte)3 : 0)) {
                    BtErrorReporter.log("Set time type ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set time type failed!");
                }
                if (miBand2Util.setMenuItems((byte)MainService.userSettings.menuItems)) {
                    BtErrorReporter.log("Set menu items ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set menu items failed!");
                }
            }
            if (isMiBand3OrLaterFamily()) {
                if (miBand2Util.setLockScreen(MainService.userSettings.lockScreen == 1)) {
                    BtErrorReporter.log("Set lock screen ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set lock scree failed!");
                }
                // Only one menu format is written. Bands 3 and 4 use the Mb3 format and Band 5 the
                // Mb5 format. Band 6 gets neither in this method.
                if (isMiBand3Or4()) {
                    if (miBand2Util.setMenuItemsMb3(MainService.userSettings.menuItemsMb3Str)) {
                        BtErrorReporter.log("Set menu items ok");
                    } else {
                        BtErrorReporter.log("[ERROR] Set menu items failed!");
                    }
                } else if (isMiBand5Family()) {
                    if (miBand2Util.setMenuItemsMb5(MainService.userSettings.menuItemsMb5Str)) {
                        BtErrorReporter.log("Set menu items ok");
                    } else {
                        BtErrorReporter.log("[ERROR] Set menu items failed!");
                    }
                }
                if (miBand2Util.setAutoBacklight(
                        (byte)MainService.userSettings.nightmodeConfigMode,
                        (byte)MainService.userSettings.nightmodeConfigStartTimeHour,
                        (byte)MainService.userSettings.nightmodeConfigStartTimeMinute,
                        (byte)MainService.userSettings.nightmodeConfigEndTimeHour,
                        (byte)MainService.userSettings.nightmodeConfigEndTimeMinute
                )) {
                    BtErrorReporter.log("Set auto backlight ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set auto backlight failed!");
                }
            }
            if (miBand2Util.setGoal(MainService.userSettings.stepsGoal)) {
                BtErrorReporter.log("Set goal ok");
            } else {
                BtErrorReporter.log("[ERROR] Set goal failed!");
            }
            if (miBand2Util.setLiftWristBright(
                    MainService.userSettings.liftWristBright == 1,
                    MainService.userSettings.liftWristBrightAllDay == 1,
                    (byte)MainService.userSettings.liftWristBrightStartTimeHour,
                    (byte)MainService.userSettings.liftWristBrightStartTimeMinute,
                    (byte)MainService.userSettings.liftWristBrightEndTimeHour,
                    (byte)MainService.userSettings.liftWristBrightEndTimeMinute
            )) {
                BtErrorReporter.log("Set lift wrist bright ok");
            } else {
                BtErrorReporter.log("[ERROR] Set lift wrist bright failed!");
            }
            if (miBand2Util.setTimeFormat(MainService.userSettings.hourFormat24 == 1)) {
                BtErrorReporter.log("Set time format ok");
            } else {
                BtErrorReporter.log("[ERROR] Set time format failed!");
            }
            // The date format is written only for the Band 3 family.
            if (this.isMiBand3Family()) {
                if (miBand2Util.setDateFormat(MainService.userSettings.dateFormat)) {
                    BtErrorReporter.log("Set date format ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set date format failed!");
                }
            }
            if (miBand2Util.setGoalRemind(MainService.userSettings.goalRemind == 1)) {
                BtErrorReporter.log("Set goal remind ok");
            } else {
                BtErrorReporter.log("[ERROR] Set goal remind failed!");
            }
            if (miBand2Util.setUnit(MainService.userSettings.distanceUnit == 1)) {
                BtErrorReporter.log("Set unit ok");
            } else {
                BtErrorReporter.log("[ERROR] Set unit failed!");
            }
            if (miBand2Util.setConnectedBroadcast(MainService.userSettings.connectedBroadcast == 1)) {
                BtErrorReporter.log("Set connected broadcast ok");
            } else {
                BtErrorReporter.log("[ERROR] Set connected broadcast failed!");
            }
            if (miBand2Util.setUserInfo()) {
                BtErrorReporter.log("Set user info ok");
            } else {
                BtErrorReporter.log("[ERROR] Set user info failed!");
            }
            if (miBand2Util.setSedentaryConfig(
                    MainService.userSettings.sedentaryConfigEnabled == 1,
                    MainService.userSettings.sedentaryConfigInterval,
                    (byte)MainService.userSettings.sedentaryConfigStartTimeHour,
                    (byte)MainService.userSettings.sedentaryConfigStartTimeMinute,
                    (byte)MainService.userSettings.sedentaryConfigEndTimeHour,
                    (byte)MainService.userSettings.sedentaryConfigEndTimeMinute,
                    (byte)MainService.userSettings.sedentaryConfigSilentStartTimeHour,
                    (byte)MainService.userSettings.sedentaryConfigSilentStartTimeMinute,
                    (byte)MainService.userSettings.sedentaryConfigSilentEndTimeHour,
                    (byte)MainService.userSettings.sedentaryConfigSilentEndTimeMinute
            )) {
                BtErrorReporter.log("Set sedentary config ok");
            } else {
                BtErrorReporter.log("[ERROR] Set sedentary config failed!");
            }
            if (isMiBand2Or3()) {
                // Any non-zero silentConfigMode turns silent mode on, but only mode 1 sets the
                // second flag. Example: mode 2 sends true and false.
                if (miBand2Util.setSilentConfig(
                        MainService.userSettings.silentConfigMode == 0 ? false : true,
                        MainService.userSettings.silentConfigMode == 1,
                        MainService.userSettings.silentConfigLiftWrist == 1,
                        (byte)MainService.userSettings.silentConfigStartTimeHour,
                        (byte)MainService.userSettings.silentConfigStartTimeMinute,
                        (byte)MainService.userSettings.silentConfigEndTimeHour,
                        (byte)MainService.userSettings.silentConfigEndTimeMinute
                )) {
                    BtErrorReporter.log("Set silent config ok");
                } else {
                    BtErrorReporter.log("[ERROR] Set silent config failed!");
                }
            }
            if (miBand2Util.setWearLocation((byte)MainService.userSettings.wayLocation)) {
                BtErrorReporter.log("Set wear location ok");
            } else {
                BtErrorReporter.log("[ERROR] Set wear location failed!");
            }
        }   else {
            // Reached by every model that is not Band 2 or later, including an unknown stored
            // code.
            if (miBand1Util.setGoal(MainService.userSettings.stepsGoal)) {
                BtErrorReporter.log("Set goal ok");
            } else {
                BtErrorReporter.log("[ERROR] Set goal failed!");
            }
            if (miBand1Util.setDeviceNameFlag(MainService.userSettings.connectedBroadcast == 1)) {
                BtErrorReporter.log("Set connected broadcast ok");
            } else {
                BtErrorReporter.log("[ERROR] Set connected broadcast failed!");
            }
            if (miBand1Util.setWearLocation((byte)MainService.userSettings.wayLocation)) {
                BtErrorReporter.log("Set wear location ok");
            } else {
                BtErrorReporter.log("[ERROR] Set wear location failed!");
            }
        }
        // Written for every model with a sensor, including the Band 1S.
        if (hasHeartRateSensor()) {
            if (MainService.bandManager.heartRateUtil.setType(MainService.userSettings.hrType)) {
                BtErrorReporter.log("Set hr type ok");
            } else {
                BtErrorReporter.log("[ERROR] Set hr type failed!");
            }
            if (isMiBand2Plus()) { // a Band 1S has no Band 2 util
            if (MainService.bandManager.miBand2Util.setHrReminder(MainService.userSettings.hrReminder)) {
                BtErrorReporter.log("Set hr reminder ok");
            } else {
                BtErrorReporter.log("[ERROR] Set hr reminder failed!");
            }
            if (MainService.bandManager.miBand2Util.setDetectActivity(MainService.userSettings.hrDetectActivity == 1)) {
                BtErrorReporter.log("Set hr detect activity ok");
            } else {
                BtErrorReporter.log("[ERROR] Set hr detect activity failed!");
            }
            }
        }
        if (MainService.alarmUtil.writeAllAlarms()) {
            BtErrorReporter.log("Rewrite all alarms ok");
        } else {
            BtErrorReporter.log("[ERROR] Rewrite all alarms failed!");
        }
        if (isMiBand4OrLater()) {
            if (MainService.sleepTracker.rewriteAll()) {
                BtErrorReporter.log("Rewrite all reminders ok");
            } else {
                BtErrorReporter.log("[ERROR] Rewrite all reminders failed!");
            }
        }
        // Runs after the alarms are rewritten, so the next alarm is scheduled from the list just
        // written.
        MainService.alarmUtil.scheduleNextAlarm();
    }

    public int getDefaultStatusId() {
        return Constants.DEFAULT_STATUS_ICON;
    }

    /** The state the reconnect logic aims at. */
    public int targetState = STATE_CONNECTED;

    /**
     * True once discovery has been accepted for the current connect attempt.
     */
    public boolean isInitialized() {
        return servicesDiscovered;
    }

    /**
     * The clock may be set only once the band is authenticated.
     */
    public boolean canSyncTime() {
        return isAuthenticated();
    }

    // Model flags used by the settings, notification, alarm and menu screens.

    public boolean isMiBand1Old() {
        return isMiBand1();
    }

    public boolean isLedBand() {
        return isMiBand1Family();
    }

    public boolean supportsLedColor() {
        return isMiBand1();
    }

    public boolean supportsIcons() {
        return isMiBand2Plus();
    }

    public boolean supportsCustomIcon() {
        return isMiBand3OrLaterFamily();
    }

    public boolean needsIconWarning() {
        return !supportsCustomIcon();
    }

    public boolean supportsTranslit() {
        return isMiBand3OrLaterFamily();
    }

    public boolean supportsAppName() {
        return isMiBand4OrLater();
    }

    /**
     * Example: the Band 5 and 6 families give 10, Bands 3 and 4 give 5, and every other model,
     * including an unknown one, gives 3.
     */
    public int getMaxNativeAlarmCount() {
        return isMiBand5OrLater() ? 10 : isMiBand3OrLaterFamily() ? 5 : 3;
    }

    public boolean usesAltAlarmDefaults() {
        return isMiBand5OrLater();
    }

    public boolean supportsReminders() {
        return isMiBand4OrLater();
    }

    /**
     * Band 4 and later allow 10 reminders, and every other model allows 0.
     */
    public int getMaxReminderCount() {
        return supportsReminders() ? 10 : 0;
    }

    public boolean hasHeartrateReminder() {
        return isMiBand3OrLaterFamily();
    }

    public boolean hasWeightSupport() {
        return isMiBand4OrLater();
    }

    public boolean isHeartRateButtonEnabled() {
        return hasHeartRateSensor();
    }

    public boolean isFuncButtonEnabled() {
        return isMiBand2Plus();
    }

    public boolean isLiteMode() {
        return isMiBand1Family();
    }

    /** Bands with a text display: weather, lock screen, night mode, language and emoticons. */
    public boolean isSimpleBand() {
        return isMiBand3OrLaterFamily();
    }

    /**
     * True only for the Band 3 NFC variant.
     */
    public boolean isOldBand() {
        return isMiBand3Nfc();
    }

    public boolean isNewBand() {
        return isMiBand4Family();
    }

    public boolean supportsMb3Menu() {
        return isMiBand3Or4();
    }

    public boolean supportsMb5Menu() {
        return isMiBand5Family();
    }

    public boolean supportsTimeMenu() {
        return isMiBand3Family();
    }

    public boolean supportsFindPhone() {
        return isMiBand3OrLaterFamily();
    }

    public boolean supportsWeatherMenu() {
        return isMiBand3OrLaterFamily();
    }

    public boolean supportsGMenu() {
        return isMiBand6Family();
    }

    public boolean hasGMenuOld() {
        return isMiBand5Family();
    }

    /** True where the band keeps its own silent mode, so the silent schedule is not offered. */
    public boolean supportsSilentMode() {
        return isMiBand4OrLater();
    }

    public boolean supportsAdvanced() {
        return isMiBand4OrLater();
    }

    public boolean isSecurityAllowed() {
        return isMiBand4OrLater();
    }

    public boolean supportsLiftWristSchedule() {
        return isMiBand3OrLaterFamily();
    }

    public boolean supportsLiftWristFastSpeed() {
        return isMiBand4OrLater();
    }

    // Display-item families of the band's screen menu (ScreenItem, MenuItemAdapter).

    public boolean isBasicFeatures() {
        return isMiBand3();
    }

    public boolean isMiniFeatures() {
        return isMiBand3Nfc();
    }

    public boolean isStandardFeatures() {
        return isMiBand4();
    }

    public boolean isTimerFeatures() {
        return isMiBand4Nfc();
    }

    /**
     * The plain Band 5 and Band 6 share one menu family, and their NFC variants share another
     * (isExtendedFeatures).
     */
    public boolean isProFeatures() {
        return isMiBand5() || isMiBand6();
    }

    public boolean isExtendedFeatures() {
        return isMiBand5Nfc() || isMiBand6Nfc();
    }

    public boolean hasAdvancedFeatures() {
        return isMiBand5OrLater();
    }

    /**
     * True for both Band 4 variants, whose menu families are the standard and timer ones.
     */
    public boolean hasTimer() {
        return isStandardFeatures() || isTimerFeatures();
    }

    public boolean usesBasicMenu() {
        return isBasicFeatures();
    }

    public boolean usesMiniMenu() {
        return isMiniFeatures();
    }

    public boolean usesStandardMenu() {
        return isStandardFeatures();
    }

    public boolean usesTimerMenu() {
        return isTimerFeatures();
    }

    public boolean usesProMenu() {
        return isProFeatures();
    }

    public boolean usesExtendedMenu() {
        return isExtendedFeatures();
    }

    /**
     * The active layout is for the Band 4 family, the inactive one for Band 3. The extended layout
     * covers Band 5 and later.
     */
    public boolean usesActiveLayout() {
        return isMiBand4Family();
    }

    public boolean usesInactiveLayout() {
        return isMiBand3Family();
    }

    public boolean usesExtendedLayout() {
        return isMiBand5OrLater();
    }
}
