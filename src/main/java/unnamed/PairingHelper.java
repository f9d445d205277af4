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
            // TODO(gap): the band's music key codes come with the music control issue.
            return null;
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

    public byte[] toBytes() {
        // TODO(gap): the band's music packet layout comes with the music control issue.
        return new byte[0];
    }
}
