/*
 * Robolectric tests of the music link between phone and band. BandLink connects a simulated Mi
 * Band 4 whose peer can send notifications and whose last write per characteristic can be read
 * back. Key presses go out as button notifications of two bytes: -2 followed by the ordinal of a
 * PairingHelper.DeviceCommand, sent after button notifications are enabled. One test publishes a
 * media session and expects its title in the band's music packet on START and again after a track
 * change. The other checks that the volume keys move the music stream and that a player's metadata
 * broadcast updates the stored artist and track; the peer is released after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** The last music packet (type 3) that reached the band through the chunked writer, as text. */
    String lastMusicPacket() {
        // A missing write, or one whose second byte is not 3, gives an empty string, so contains
        // checks on it are false.
        byte[] v = BandLink.last(peer, ColorConfig.uuid);
        return v == null || v[1] != 3 ? "" : new String(v, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The packet goes out 50 ms after the change (on the clock that the main looper's idleFor moves on). */
    void awaitPacket(String text) throws InterruptedException {
        // At most 200 rounds. Each sleeps 10 ms of real time and moves the looper clock 60 ms,
        // past the 50 ms send delay. On timeout it returns quietly, and the assert that follows
        // reports the failure.
        for (int i = 0; i < 200 && !lastMusicPacket().contains(text); i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
        }
    }

    @Test
    public void thePhonesMediaSessionIsSentToTheBandWhenItsMusicScreenOpensAndWhenTheTrackChanges() throws Exception {
        // Lists AppNotificationService in the secure setting of enabled notification listeners;
        // Android lets only such apps read other apps' active media sessions.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + evmero.mibandmaster.app_notification.AppNotificationService.class.getName());
        peer = BandLink.connect(DeviceScanner.MI_BAND_4);
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_4; // the model read stops at the hidden UUIDs
        // Button notifications are enabled before the peer sends any key.
        MainService.bandManager.miBand2Util.enableButtonNotify();
        android.media.session.MediaController player = new android.media.session.MediaSession(app, "player").getController();
        org.robolectric.Shadows.shadowOf(player).setPackageName("com.example.player");
        // The controller gets its title and a playing state before it is added to the session
        // manager, so it is complete when the app looks it up.
        org.robolectric.Shadows.shadowOf(player).setMetadata(new android.media.MediaMetadata.Builder()
                .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, "First").build());
        org.robolectric.Shadows.shadowOf(player).setPlaybackState(new android.media.session.PlaybackState.Builder()
                .setState(android.media.session.PlaybackState.STATE_PLAYING, 0, 1).build());
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.media.session.MediaSessionManager.class)).addController(player);

        // Sends the START command as a button notification; the title "First" is then expected in
        // the music packet.
        peer.notify(MiBand2Util.charButtonUuid, new byte[]{-2, (byte) PairingHelper.DeviceCommand.START.ordinal()});
        awaitPacket("First");
        assertTrue(lastMusicPacket().contains("First"));

        // The next title is a SpannedString set through putText, with a 200000 ms duration, so the
        // packet must also be built from styled text.
        android.media.MediaMetadata next = new android.media.MediaMetadata.Builder()
                .putText(android.media.MediaMetadata.METADATA_KEY_TITLE, new android.text.SpannedString("Second")) // a styled title
                .putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, 200000).build();
        org.robolectric.Shadows.shadowOf(player).setMetadata(next);
        // setMetadata only changes what the controller returns; executeOnMetadataChanged also
        // calls the callbacks registered on it, as a real track change would.
        org.robolectric.Shadows.shadowOf(player).executeOnMetadataChanged(next);
        awaitPacket("Second");
        assertTrue(lastMusicPacket().contains("Second"));
    }

    @Test
    public void theBandsMusicKeysChangeTheVolumeAndAPlayersBroadcastPassesItsTrackOn() throws Exception {
        peer = BandLink.connect(DeviceScanner.MI_BAND_4);
        MainService.bandManager.miBand2Util.enableButtonNotify();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so one VOL_UP should give 6 and one VOL_DOWN bring it back to 5;
        // flag 0 asks for no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        peer.notify(MiBand2Util.charButtonUuid, new byte[]{-2, (byte) PairingHelper.DeviceCommand.VOL_UP.ordinal()});
        // The wait is for any change from 5, and the exact value is checked afterwards, so a step
        // of the wrong size fails at the assert.
        BandLink.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 5);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        peer.notify(MiBand2Util.charButtonUuid, new byte[]{-2, (byte) PairingHelper.DeviceCommand.VOL_DOWN.ordinal()});
        BandLink.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 6);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A key byte that names no command is ignored.
        peer.notify(MiBand2Util.charButtonUuid, new byte[]{-2, 100});

        // A broadcast in the form of the stock music player's metachanged intent, carrying artist
        // and track extras; idling lets the receiver run before MainService.audioManager is read.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Band").putExtra("track", "Song"));
        BandLink.idle();
        assertEquals("Band", MainService.audioManager.artist);
        assertEquals("Song", MainService.audioManager.track);
    }
}
