/*
 * A worker thread that flushes and releases an AudioTrack, then opens the owner's release
 * condition.
 */
package unnamed;

import android.media.AudioTrack;

public final class AudioTrackReleaser extends Thread {
   public final AudioTrack track;
   public final AudioTrackWrapper owner;

   public AudioTrackReleaser(AudioTrackWrapper owner, AudioTrack track) {
      this.owner = owner;
      this.track = track;
   }

   @Override
   public final void run() {
      try {
         this.track.flush();
         this.track.release();
      } finally {
         // Opening in finally unblocks anyone waiting on the condition even when flush or release
         // throws.
         AudioTrackWrapper.getReleaseCondition(this.owner).open();
      }
   }
}
