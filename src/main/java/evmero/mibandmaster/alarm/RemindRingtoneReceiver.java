/*
 * Plays the alarm ringtone on the alarm stream in a loop when its scheduled broadcast arrives. It
 * uses the path in the static ringtoneUri and falls back to the bundled ring.mp3 asset. A
 * broadcast that comes while the ringtone is playing stops it instead. stopRingtone clears the
 * path, cancels the scheduled broadcast and the cancel notification, stops a playing player and
 * stops the band alert when the band is connected and authenticated. The single static player is
 * released and nulled whenever it is stopped here or its setup fails.
 */
package evmero.mibandmaster.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import evmero.mibandmaster.MainService;

import unnamed.AppUtils;

public class RemindRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Null means no ringtone is pending, and onReceive then does nothing.
     * RemindReceiver.triggerAlarm writes it.
     */
    public static String ringtoneUri = null;
    public static MediaPlayer player = null;

    public static void stopRingtone()
    {
        // Cleared first, so a broadcast that still arrives finds null and plays nothing.
        ringtoneUri = null;

        AppUtils.cancelAlarm(MainService.appContext, RemindRingtoneReceiver.class);

        RemindReceiver.cancelNotification();

        // Only a player that is playing gets stopped and released here.
        if((player != null) && player.isPlaying())
        {
            player.stop();
            player.release();
            player = null;
        }

        if((MainService.bandManager != null) && MainService.bandManager.isConnected() && MainService.bandManager.isAuthenticated())
            MainService.bandManager.alertUtil.stopAlert();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppUtils.logDebug("RemindRingtoneReceiver.onReceive");

        if(intent != null)
        {
            String action = intent.getAction();
            if(action != null)
            {
                if(Intent.ACTION_BOOT_COMPLETED.equals(action))
                {
                    AppUtils.logDebug("RemindRingtoneReceiver.onReceive ACTION_BOOT_COMPLETED");
                }
            }
        }

        if(MainService.bandManager == null)
        {
            AppUtils.logError("RemindRingtoneReceiver.onReceive MainService.mMiBandApi == null");

            return;
        }

        if(ringtoneUri == null)
        {
            AppUtils.logError("RemindRingtoneReceiver.onReceive mRingtone == null");

            return;
        }

        AudioManager audioManager = (AudioManager)MainService.appContext.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null)
            return;

        // a trigger while the ringtone is playing stops it
        if((player != null) && player.isPlaying())
        {
            player.stop();
            player.release();
            player = null;

            return;
        }

        player = new MediaPlayer();

        boolean success = false;

        try
        {
            // The string form takes a file path or URL. A failure leaves success false and moves
            // on to the asset.
            player.setDataSource(ringtoneUri);

            success = true;
        }
        catch(Exception e)
        {
            AppUtils.logError(e.getMessage());
        }

        // fall back to the bundled ringtone
        if(!success)
        {
            AssetFileDescriptor afd = null;
            try
            {
                afd = MainService.appContext.getAssets().openFd("ring.mp3");
                // The asset is read by descriptor with its offset and length, because a file
                // packed in the APK is one region of the package file.
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            catch(Exception e)
            {
                AppUtils.logError(e.getMessage());

                try
                {
                    if(afd != null)
                        afd.close();
                }
                catch(Exception ignored)
                {
                }

                // With no usable source the player is released and nulled, so a later broadcast
                // starts from a fresh instance.
                player.release();
                player = null;

                return;
            }
        }

        try
        {
            // The stream type is set before prepare, where it takes effect, so playback follows
            // the alarm volume.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.prepare();
            // Looping keeps it playing until stopRingtone or another broadcast stops it.
            player.setLooping(true);
            player.start();
        }
        catch(Exception e)
        {
            AppUtils.logError(e.getMessage());

            player.release();
            player = null;
        }
    }
}
