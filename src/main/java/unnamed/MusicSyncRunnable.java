/*
 * Pushes the current playback state, track details and music volume to the band through the
 * manager's command writer. run() compares the controller's metadata and volume with what was last
 * sent and returns early when nothing changed. Otherwise it builds a PairingHelper message from
 * the playback state, encodes it and writes it with type 3. The controller's lastSentMetadata and
 * lastVolume are the shared state that lets later runs skip unchanged data.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import evmero.mibandmaster.MainService;

public class MusicSyncRunnable implements Runnable {
    public MusicController controller;
    public boolean forceSend;

    public MusicSyncRunnable(MusicController controller, boolean forceSend) {
        this.controller = controller;
        this.forceSend = forceSend;
    }

    @Override
    public void run() {
        try {
            // Reads and clears the controller's started flag in one step, so each time the flag is
            // set it forces a full send only once.
            boolean metadataIsChange = controller.started.getAndSet(false);
            int volume = -1;
            AudioManager audioManager = (AudioManager) MainService.appContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Volume is scaled to 0–100, so level 7 of a maximum of 15 gives 46. It stays -1
                // when there is no audio service or no positive maximum.
                volume = max > 0 ? Math.min(current * 100 / max, 100) : -1;
            }
            // Nothing is sent when the flag was clear, the metadata matches the last sent copy and
            // the volume is unchanged.
            boolean same = !metadataIsChange && !controller.metadata.differsFrom(controller.lastSentMetadata) && controller.lastVolume == volume;
            if (same) {
                return;
            }
            controller.lastVolume = volume;
            // The message is built from a clone, which leaves the controller's metadata untouched.
            MediaInfo mediaInfo = (MediaInfo) controller.metadata.clone();
            if (mediaInfo != null) {
                Log.d("", "MusicControl.MusicSyncTaskRunnable mediaInfo=" + mediaInfo);
                PairingHelper pairingHelper;
                // PLAYING maps to PLAY and every other state to PAUSE. Stopped, disabled,
                // notification-disabled and unlisted states also add an error code.
                switch (mediaInfo.state) {
                    case PLAYING:
                        pairingHelper = new PairingHelper(PairingHelper.PlayState.PLAY);
                        break;
                    case BUFFERING:
                    case PAUSED:
                        pairingHelper = new PairingHelper(PairingHelper.PlayState.PAUSE);
                        break;
                    case DISABLE:
                    case STOPPED:
                        pairingHelper = new PairingHelper(PairingHelper.PlayState.PAUSE);
                        pairingHelper.setError(PairingHelper.ErrorCode.NO_MUSIC);
                        break;
                    case NOTIFICATION_DISABLE:
                        pairingHelper = new PairingHelper(PairingHelper.PlayState.PAUSE);
                        pairingHelper.setError(PairingHelper.ErrorCode.NO_PERMISSION);
                        break;
                    default:
                        pairingHelper = new PairingHelper(PairingHelper.PlayState.PAUSE);
                        pairingHelper.setError(PairingHelper.ErrorCode.APP_KILL);
                        break;
                }
                // Position is divided by 1000 and truncated, so 61500 becomes 61.
                pairingHelper.setPosition((int) (mediaInfo.position / 1000));
                // Track details are resent when nothing was sent before, or the artist, album or
                // title changed (compared null-aware by TextUtils.equals), or the started flag was
                // set, or the error is NO_MUSIC or NO_PERMISSION.
                boolean metadataChange = controller.lastSentMetadata == null ||
                        (!TextUtils.equals(controller.lastSentMetadata.artist, mediaInfo.artist) ||
                                !TextUtils.equals(controller.lastSentMetadata.album, mediaInfo.album) ||
                                !TextUtils.equals(controller.lastSentMetadata.title, mediaInfo.title)) ||
                        metadataIsChange ||
                        pairingHelper.getError() == PairingHelper.ErrorCode.NO_MUSIC ||
                        pairingHelper.getError() == PairingHelper.ErrorCode.NO_PERMISSION;
                // Otherwise only the play state, position and volume go out, and the error is
                // overwritten with UNKNOWN.
                if (!metadataChange) {
                    pairingHelper.setError(PairingHelper.ErrorCode.UNKNOWN);
                } else {
                    pairingHelper.setArtist(mediaInfo.artist);
                    pairingHelper.setAlbum(mediaInfo.album);
                    pairingHelper.setDuration((int) (mediaInfo.duration / 1000));
                    pairingHelper.setTitle(mediaInfo.title);
                }

                pairingHelper.setForceSend(forceSend);
                pairingHelper.setVolume(volume);

                byte[] buffer = pairingHelper.toBytes();
                ColorConfig commandWriter = MainService.bandManager.miBand2Util.commandWriter;
                // The last-sent copy is updated only after a successful write, so a failed write
                // leaves the previous copy for the next comparison.
                if (commandWriter != null && commandWriter.write(buffer, (byte) 3)) {
                    try {
                        controller.lastSentMetadata = (MediaInfo) mediaInfo.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    // After a DISABLE state has been sent, the last-sent copy is dropped and the
                    // controller is reset.
                    if (mediaInfo.state == PairingHelper.PlaybackStatus.DISABLE) {
                        controller.lastSentMetadata = null;
                        controller.reset();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
