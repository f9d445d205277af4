/*
 * Handles event notifications from a second-generation band, using the first byte to choose the
 * action. Code 22 only logs a little-endian MTU, and code -2 with a two-byte value forwards a
 * mapped key to the music controller. Other codes go to the audio manager: start or stop ringing,
 * mute, button tap, alarm refresh, silent mode or ending a call. Settings with authMethod 1 skip
 * the music key and ring actions. Writes back to the band run on new threads, so this handler
 * returns without waiting for them.
 */
package unnamed;

import android.util.Log;

import evmero.mibandmaster.MainService;

public class LfCallback implements BandDataListener {
    public final MiBand2Util util;

    public LfCallback(MiBand2Util util) {
        this.util = util;
    }

    @Override
    public void onDataReceived(final byte[] value) {
        Log.d("", "MiBandApi.LFCallback.run value: " + AppUtils.bytesToHex(value));

        if (value[0] == 22) {
            // Example: the value 22, 0x17, 0x00 gives an MTU of 23.
            int mtu = value[1] & 255;
            mtu |= (value[2] & 255) << 8;

            Log.d("", "MiBandApi.LFCallback.run mtu=" + mtu);

            return;
        }
        else if (value[0] == -2 && value.length == 2) {
            if (MainService.userSettings != null && MainService.userSettings.authMethod == 1) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (MainService.musicController != null) {
                        MainService.musicController.onDeviceCommand(PairingHelper.KeyMapper.map(value[1]));
                    }
                    return;
                }
            }).start();

            return;
        }

        boolean is_button = value[0] == 4;
        boolean is_mute = value[0] == 9;
        boolean btn_incoming = value[0] == 11;
        boolean is_dismis = value[0] == 7;
        boolean is_alarm_start = value[0] == 8;
        boolean is_alarm_stop = value[0] == 15;
        boolean is_silent = value[0] == 16;
        boolean is_alarm_xiaomi = value[0] == 10;

        // If any of these is missing, the event is dropped; the MTU and music branches above run
        // without them.
        if(MainService.bandManager == null || MainService.bandManager.miBand2Util == null || MainService.audioManager == null || MainService.audioManager.profile == null) {
            return;
        }
        else if (is_alarm_start) {
            AppUtils.logInfo("MiBandApi.LFCallback.run StartRing");

            if (MainService.userSettings != null && MainService.userSettings.authMethod == 1) {
                AppUtils.logInfo("MiBandApi.LFCallback.run StartRing ignore");
                return;
            }

            // Ringing starts locally first, then the ring state false is sent to the band.
            MainService.audioManager.startRing();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainService.bandManager.miBand2Util.sendRingState(false);
                }
            }).start();
        }
        else if (is_alarm_stop) {
            AppUtils.logInfo("MiBandApi.LFCallback.run StopRing");

            if (MainService.userSettings != null && MainService.userSettings.authMethod == 1) {
                AppUtils.logInfo("MiBandApi.LFCallback.run StopRing ignore");
                return;
            }

            // Ringing stops locally, then the ring state true is sent to the band.
            MainService.audioManager.stopRing();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainService.bandManager.miBand2Util.sendRingState(true);
                }
            }).start();
        }
        else if (!is_dismis && (!btn_incoming || MainService.audioManager.profile.longTapEndCall != 1)) {
            if (is_mute) {
                AppUtils.logInfo("MiBandApi.LFCallback.run MuteCall mIsCall=" + CallNotificationListener.callActive);

                // Mute is applied only while a call is marked active.
                if (CallNotificationListener.callActive) {
                    MainService.audioManager.muteCall();
                }
            }
            else if (is_button) {
                AppUtils.logInfo("MiBandApi.LFCallback.run OnButtonTap");
                MainService.audioManager.onButtonTap();
            }
            else if (is_alarm_xiaomi) {
                AppUtils.logInfo("MiBandApi.LFCallback.run SyncPeytoAlarms");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AlarmUtil.refreshUi();
                    }
                }).start();
            }
            else if (is_silent) {
                AppUtils.logInfo("MiBandApi.LFCallback.run SilentPhone");

                // A second byte of 1 turns silent mode on and any other value turns it off; the
                // phone changes first, then the band is told.
                final boolean is_on = value[1] == 1;

                if (is_on)
                    AppUtils.enableSilentMode();
                else
                    AppUtils.disableSilentMode();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MainService.bandManager.miBand2Util.setSilentMode(is_on);
                    }
                }).start();
            }
        } else {
            AppUtils.logInfo("MiBandApi.LFCallback.run EndCall");
            MainService.audioManager.endCall();
        }
    }
}
