package unnamed;

import android.content.Context;
import android.media.AudioManager;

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
        // TODO(gap): show the track name on the band when profile.showTrackName is set (issue 10)
        this.artist = artist;
        this.track = track;
    }

    public void onButtonTap() {
        // TODO(gap): count the taps within profile.timeInterval and run the FuncButtonActionDb row of the tap count (issue 10)
    }

    public void startRing() {
        // TODO(gap): an alarm rings on the band; the button then stops it (issue 10)
    }

    public void stopRing() {
        // TODO(gap): the band alarm stopped ringing (issue 10)
    }

    public void endCall() {
        // TODO(gap): end the current call from the band button (issue 10)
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
