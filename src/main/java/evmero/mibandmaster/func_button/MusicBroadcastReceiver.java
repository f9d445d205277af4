/*
 * Passes the "artist" and "track" extras of each received broadcast to MainService.audioManager,
 * and drops them while that manager is not set.
 */
package evmero.mibandmaster.func_button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import evmero.mibandmaster.MainService;

import unnamed.MusicState;

public class MusicBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra comes back as null and is passed on as is.
        String artist = intent.getStringExtra("artist");
        String track = intent.getStringExtra("track");

        MusicState musicState = MainService.audioManager;
        if (musicState != null) {
            musicState.updateTrack(artist, track);
        }
    }
}
