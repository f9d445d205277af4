package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;

import evmero.mibandmaster.MainService;

/**
 * The function-button engine of the service. It keeps the active profile, counts the band button
 * taps and runs the action the profile gives a tap count, and follows headset, call, ringer and
 * repeating-alarm events for that profile.
 */
public class MusicState {
    public Context context;
    public FuncButtonProfileDBInfo profile;
    // Function-button actions run so far; the limit popup resets it to 0.
    public int counter = 0;
    // Set when the band muted the ringer of a call, so the call end puts the ringer mode back.
    public boolean ringerRestoreNeeded = false;
    public int savedRingerMode = -1;
    public String artist;
    public String track;
    // A repeating alarm that the button can stop: when it rings again, and its ring state.
    public long nextTime = 0;
    public int state = 0;
    public AlarmInfo pendingAlarm;

    public MusicState(Context context) {
        this.context = context;
        if (MainService.userSettings != null) {
            profile = FuncButtonProfileDb.getProfile(MainService.userSettings.funcButtonProfileId);
        }
    }

    /**
     * Turns the function button off; the setting is saved.
     */
    public void pause() {
        MainService.userSettings.funcButtonEnabled = 0;
        SettingsDatabase.updateSettings();
    }

    public void resume() {
        MainService.userSettings.funcButtonEnabled = 1;
        SettingsDatabase.updateSettings();
    }

    public void updateTrack(String artist, String track) {
        this.artist = artist;
        this.track = track;
        // The profile shows the new track on the band as a notification (1) or as a call (2).
        if (profile == null || profile.showTrackName == 0 || track == null) return;
        final MiBandApi band = MainService.bandManager;
        if (band == null || !band.isConnected() || !band.isAuthenticated()) return;
        final String title = artist == null ? "" : artist;
        final String text = track;
        new Thread(new Runnable() {
            @Override
            public void run() {
                band.alertUtil.sendTextAlert(profile.showTrackName == 2 ? MiBandAlertUtil.callAlertMarker : MiBandAlertUtil.textAlertMarker, title, text, null,
                        profile.trackNameTranslit, 0, -1);
            }
        }).start();
    }

    // Taps counted so far; the action runs once profile.timeInterval ms pass without another tap.
    public int tapCount = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tapsDone = new Runnable() {
        @Override
        public void run() {
            int taps = tapCount;
            tapCount = 0;
            runAction(taps);
        }
    };

    public void onButtonTap() {
        // While a band alarm rings, the tap stops it.
        if (state == 1) {
            stopRing();
            return;
        }
        if (MainService.userSettings == null || MainService.userSettings.funcButtonEnabled != 1 || profile == null) return;
        tapCount++;
        handler.removeCallbacks(tapsDone);
        handler.postDelayed(tapsDone, profile.timeInterval);
    }

    /** Runs the action the active profile gives the tap count (its call action during a call), then vibrates the band. */
    public void runAction(int taps) {
        FuncButtonActionInfo row = null;
        for (FuncButtonActionInfo info : FuncButtonActionDb.getList(profile.id)) {
            if (info.tapCount == taps) row = info;
        }
        if (row == null) return;
        counter++;
        if (CallNotificationListener.callActive) {
            if (row.actionOnCall == 1) muteCall();
            else if (row.actionOnCall == 2) endCall();
        } else {
            MusicController music = MainService.musicController;
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (row.action) {
                case 1:
                    if (music != null) music.dispatchCommand(audio.isMusicActive() ? PairingHelper.DeviceCommand.PAUSE : PairingHelper.DeviceCommand.PLAY);
                    break;
                case 2:
                    if (music != null) music.dispatchCommand(PairingHelper.DeviceCommand.NEXT);
                    break;
                case 3:
                    if (music != null) music.dispatchCommand(PairingHelper.DeviceCommand.PREV);
                    break;
                case 4:
                    AlarmInfo timer = AlarmDatabase.getAlarm(row.timerId, "id");
                    if (timer != null) {
                        timer.timerRunning = timer.timerRunning == 1 ? 0 : 1;
                        timer.timerStart = (int) (System.currentTimeMillis() / 1000);
                        AlarmDatabase.save(timer);
                    }
                    break;
                case 5:
                    MusicController.adjustVolume(true);
                    break;
                case 6:
                    MusicController.adjustVolume(false);
                    break;
                case 7:
                    Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                    if (ringtone != null) ringtone.play();
                    break;
            }
        }
        final FuncButtonActionInfo done = row;
        final MiBandApi band = MainService.bandManager;
        if (done.vibrationCount > 0 && band != null && band.isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    band.alertUtil.sendCustomAlert(done.vibrationTime, done.vibrationDelay, done.vibrationCount);
                }
            }).start();
        }
    }

    public void startRing() {
        state = 1;
        nextTime = System.currentTimeMillis();
    }

    public void stopRing() {
        state = 0;
    }

    public void endCall() {
        try {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecom != null && Build.VERSION.SDK_INT >= 28) telecom.endCall();
        } catch (SecurityException e) {
            AppUtils.logError("MusicState.endCall " + e.getMessage());
        }
        resetRinger();
    }

    /**
     * The band button muted a call: the ringer goes silent until the call ends.
     */
    public void muteCall() {
        silenceRinger();
        ringerRestoreNeeded = true;
    }

    public void silenceRinger() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (savedRingerMode == -1) {
            savedRingerMode = audioManager.getRingerMode();
        }
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public void restoreRinger() {
        if (savedRingerMode != -1) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(savedRingerMode);
            savedRingerMode = -1;
        }
    }

    public void resetRinger() {
        restoreRinger();
        ringerRestoreNeeded = false;
    }
}
