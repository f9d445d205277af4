package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.stubs.BandPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {
    Application app = RuntimeEnvironment.getApplication();
    BandPeer peer;

    @After
    public void release() {
        BandLink.release(peer);
    }

    @Test
    public void theBandsMusicKeysChangeTheVolumeAndAPlayersBroadcastPassesItsTrackOn() throws Exception {
        peer = BandLink.connect(DeviceScanner.MI_BAND_4);
        MainService.bandManager.miBand2Util.enableButtonNotify();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        peer.notify(MiBand2Util.charButtonUuid, new byte[]{-2, (byte) PairingHelper.DeviceCommand.VOL_UP.ordinal()});
        BandLink.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 5);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        peer.notify(MiBand2Util.charButtonUuid, new byte[]{-2, (byte) PairingHelper.DeviceCommand.VOL_DOWN.ordinal()});
        BandLink.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 6);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A key byte that names no command is ignored.
        peer.notify(MiBand2Util.charButtonUuid, new byte[]{-2, 100});

        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Band").putExtra("track", "Song"));
        BandLink.idle();
        assertEquals("Band", MainService.audioManager.artist);
        assertEquals("Song", MainService.audioManager.track);
    }
}
