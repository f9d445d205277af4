package unnamed;

import java.util.Locale;

/**
 * Formats durations given in milliseconds for summaries and titles.
 */
public class TextFormatter {

    /**
     * "H:mm:ss", e.g. 90 seconds gives "0:01:30".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * "H:mm", the seconds are dropped.
     */
    public static String formatHoursDuration(long millis) {
        long minutes = millis / 60000;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }
}
