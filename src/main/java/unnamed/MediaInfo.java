/*
 * Snapshot of media playback metadata and status that can be cloned and compared. A static helper
 * also counts whole weeks from the first stored record to MainService.pulseMode.
 */
package unnamed;

import android.text.TextUtils;

import evmero.mibandmaster.MainService;

public class MediaInfo implements Cloneable {
    public String album = null;

    public String artist = null;

    public String title = null;

    public long duration = 0;

    public long position = 0;

    public PairingHelper.PlaybackStatus state = PairingHelper.PlaybackStatus.DISABLE;

    public static int weeksSinceInstall() {
        int installTime = StepsFragment.getFirstRecordTime(null, null, 0, 12);
        // A result of 0 counts as no record and gives 0 weeks. Otherwise seconds are divided down
        // to whole weeks, e.g. 1,300,000 gives 2.
        if (installTime == 0) return 0;
        else return (MainService.pulseMode - installTime) / 60 / 60 / 24 / 7;
    }

    public boolean differsFrom(MediaInfo info) {
        if (info == null) return true;

        // title is not compared, so a change of title alone does not count as a difference.
        if (!TextUtils.equals(artist, info.artist)) return true;
        if (!TextUtils.equals(album, info.album)) return true;

        if (duration != info.duration) return true;

        if (state != info.state) return true;

        // A forward move of more than 5000, or any backward move, counts as a change: +3000
        // matches, while +6000 or -1 differs.
        long diffSeek = position - info.position;
        return (diffSeek > 5000 || position < info.position);
    }

    @Override
    public String toString() {
        return "MediaInfo[artist=" + artist + ", album=" + album + ", title=" + title + ", state=" + state + ", duration=" + duration + ", position=" + position + ']';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
