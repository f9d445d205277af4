package unnamed;

import java.util.ArrayList;

/**
 * Finds sleep periods and their stages in per-minute activity data. The steps run in order:
 * prepareData, detectSleep, mergeSleeps, calculateStages, then getSleeps. A sleep's stages are
 * kept as text, "type:minutes" pairs joined by ";", which parseSegments reads back.
 */
public class SleepParser {

    public static final int TYPE_AWAKE = 0;
    public static final int TYPE_LIGHT = 1;
    public static final int TYPE_DEEP = 2;

    // Activity kind codes of the band, loaded by BandController.loadConfig.
    public static int firstCode;
    public static int secondCode;
    public static int thirdCode;
    public static int fourthCode;
    public static int fifthCode;
    public static int sixthCode;
    public static int seventhCode;
    public static int eighthCode;
    public static int ninthCode;
    public static int tenthCode;

    public ArrayList<ActivityRecord> activityData;
    /** True when the user gave the period (sleep editor): the whole data is one sleep. */
    public boolean manualMode;
    public ArrayList<SleepRecord> sleeps = new ArrayList<>();

    public SleepParser(ArrayList<ActivityRecord> activityData, boolean manualMode) {
        this.activityData = activityData;
        this.manualMode = manualMode;
    }

    public void prepareData() {
        // TODO(gap): sleep detection (issue 6) - clean the minute data before detection.
    }

    public void detectSleep() {
        // TODO(gap): sleep detection (issue 6) - find the sleep periods in activityData.
    }

    public void mergeSleeps() {
        // TODO(gap): sleep detection (issue 6) - join periods separated by short wake times.
    }

    public void calculateStages() {
        // TODO(gap): sleep detection (issue 6) - split each period into awake/light/deep stages.
    }

    public ArrayList<SleepRecord> getSleeps() {
        return sleeps;
    }

    /**
     * Reads a stages text ("type:minutes" pairs joined by ";"). Null or empty text gives an empty
     * list; a malformed pair is skipped.
     */
    public static ArrayList<SleepSegment> parseSegments(String stages) {
        ArrayList<SleepSegment> segments = new ArrayList<>();
        if (stages == null || stages.isEmpty()) return segments;
        for (String pair : stages.split(";")) {
            String[] parts = pair.split(":");
            if (parts.length != 2) continue;
            try {
                segments.add(new SleepSegment(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())));
            } catch (NumberFormatException e) {
                AppUtils.logError("SleepParser.parseSegments bad pair " + pair);
            }
        }
        return segments;
    }
}
