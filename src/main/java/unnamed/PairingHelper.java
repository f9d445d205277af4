package unnamed;

import android.media.session.PlaybackState;

/** The music information the band shows on its music screen: play state, track, position and volume. */
public class PairingHelper {

    public enum PlayState {PLAY, PAUSE}

    public enum ErrorCode {UNKNOWN, NO_MUSIC, NO_PERMISSION, APP_KILL}

    public enum DeviceCommand {START, STOP, PLAY, PAUSE, NEXT, PREV, VOL_UP, VOL_DOWN}

    public enum PlaybackStatus {
        PLAYING, PAUSED, BUFFERING, STOPPED, DISABLE, NOTIFICATION_DISABLE;

        public static PlaybackStatus fromState(int state) {
            switch (state) {
                case PlaybackState.STATE_PLAYING:
                case PlaybackState.STATE_FAST_FORWARDING:
                case PlaybackState.STATE_REWINDING:
                case PlaybackState.STATE_SKIPPING_TO_NEXT:
                case PlaybackState.STATE_SKIPPING_TO_PREVIOUS:
                case PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM:
                    return PLAYING;
                case PlaybackState.STATE_PAUSED:
                    return PAUSED;
                case PlaybackState.STATE_BUFFERING:
                case PlaybackState.STATE_CONNECTING:
                    return BUFFERING;
                default:
                    return STOPPED;
            }
        }
    }

    /** Turns a music key byte sent by the band into its command. */
    public static class KeyMapper {
        public static DeviceCommand map(byte code) {
            // The key byte is the command's place in DeviceCommand; other bytes name no command.
            DeviceCommand[] all = DeviceCommand.values();
            return code >= 0 && code < all.length ? all[code] : null;
        }
    }

    public PlayState playState;
    public ErrorCode error = ErrorCode.UNKNOWN;
    public int position;
    public int duration;
    public String artist;
    public String album;
    public String title;
    public boolean forceSend;
    public int volume = -1;

    public PairingHelper(PlayState playState) {
        this.playState = playState;
    }

    public void setError(ErrorCode error) {
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }

    public void setPosition(int seconds) {
        this.position = seconds;
    }

    public void setDuration(int seconds) {
        this.duration = seconds;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setForceSend(boolean forceSend) {
        this.forceSend = forceSend;
    }

    public void setVolume(int percent) {
        this.volume = percent;
    }

    /**
     * Flags (1 artist, 2 album, 4 title, 8 volume), play state (1 play, 0 pause), error, position and duration in
     * seconds (little endian 16 bits), the volume in % when flagged, then artist, album and title, each ending in 0.
     */
    public byte[] toBytes() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write((artist != null ? 1 : 0) | (album != null ? 2 : 0) | (title != null ? 4 : 0) | (volume >= 0 ? 8 : 0));
        out.write(playState == PlayState.PLAY ? 1 : 0);
        out.write(error.ordinal());
        out.write(position);
        out.write(position >> 8);
        out.write(duration);
        out.write(duration >> 8);
        if (volume >= 0) out.write(volume);
        for (String text : new String[]{artist, album, title}) {
            if (text != null) {
                byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
                out.write(0);
            }
        }
        return out.toByteArray();
    }
}
