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

    /** A still minute: no steps and a movement level at most this. */
    public static final int STILL_INTENSITY = 30;
    /** A deep minute: a movement level at most this, or the band's kind 10 (as the smart alarm reads it). */
    public static final int DEEP_INTENSITY = 10;
    public static final int DEEP_KIND = 10;
    /** A run of still minutes shorter than this is no sleep. */
    public static final int MIN_RUN_MINUTES = 10;
    /** Periods at most this many minutes apart are one sleep. */
    public static final int MAX_WAKE_MINUTES = 15;
    /** A detected sleep shorter than this is dropped (the editor's minimum span). */
    public static final int MIN_SLEEP_MINUTES = 20;

    public boolean isStill(ActivityRecord record) {
        return record.steps == 0 && record.intensity <= STILL_INTENSITY;
    }

    /** Sorts the minutes by time and drops repeated minutes and records with negative values. */
    public void prepareData() {
        ArrayList<ActivityRecord> sorted = new ArrayList<>(activityData);
        java.util.Collections.sort(sorted, (a, b) -> Integer.compare(a.timestamp, b.timestamp));
        activityData = new ArrayList<>();
        for (ActivityRecord record : sorted) {
            if (record.steps < 0 || record.intensity < 0) continue;
            if (activityData.size() > 0 && activityData.get(activityData.size() - 1).timestamp == record.timestamp) continue;
            activityData.add(record);
        }
    }

    /**
     * Each run of at least MIN_RUN_MINUTES still minutes becomes a period (end = its last minute's
     * end). In manual mode the whole data is one period.
     */
    public void detectSleep() {
        sleeps = new ArrayList<>();
        if (activityData.size() == 0) return;
        if (manualMode) {
            sleeps.add(new SleepRecord(0, activityData.get(0).timestamp, activityData.get(activityData.size() - 1).timestamp + 60, 0, 0, 0, "", 0, 0));
            return;
        }
        int runStart = -1, runEnd = -1, runMinutes = 0;
        for (ActivityRecord record : activityData) {
            // A gap in the data ends a run as a moving minute does.
            boolean joins = isStill(record) && runStart != -1 && record.timestamp == runEnd;
            if (joins) {
                runEnd = record.timestamp + 60;
                runMinutes++;
                continue;
            }
            if (runStart != -1 && runMinutes >= MIN_RUN_MINUTES) sleeps.add(new SleepRecord(0, runStart, runEnd, 0, 0, 0, "", 0, 0));
            runStart = -1;
            runMinutes = 0;
            if (isStill(record)) {
                runStart = record.timestamp;
                runEnd = record.timestamp + 60;
                runMinutes = 1;
            }
        }
        if (runStart != -1 && runMinutes >= MIN_RUN_MINUTES) sleeps.add(new SleepRecord(0, runStart, runEnd, 0, 0, 0, "", 0, 0));
    }

    /** Joins periods at most MAX_WAKE_MINUTES apart, then drops sleeps shorter than MIN_SLEEP_MINUTES. */
    public void mergeSleeps() {
        ArrayList<SleepRecord> merged = new ArrayList<>();
        for (SleepRecord sleep : sleeps) {
            SleepRecord last = merged.size() > 0 ? merged.get(merged.size() - 1) : null;
            if (last != null && sleep.startTime - last.endTime <= MAX_WAKE_MINUTES * 60) last.endTime = sleep.endTime;
            else merged.add(sleep);
        }
        sleeps = new ArrayList<>();
        for (SleepRecord sleep : merged)
            if (manualMode || sleep.endTime - sleep.startTime >= MIN_SLEEP_MINUTES * 60) sleeps.add(sleep);
    }

    /**
     * Gives each minute of a sleep a stage: a moving or missing minute is awake, a still one deep
     * when its movement is at most DEEP_INTENSITY (or its kind is DEEP_KIND), else light. Runs of one
     * stage become the stages text; the minutes of each stage are summed.
     */
    public void calculateStages() {
        for (SleepRecord sleep : sleeps) {
            int minutes = (sleep.endTime - sleep.startTime) / 60;
            int[] types = new int[minutes];
            for (ActivityRecord record : activityData) {
                int i = (record.timestamp - sleep.startTime) / 60;
                if (record.timestamp < sleep.startTime || i >= minutes) continue;
                if (!isStill(record)) types[i] = TYPE_AWAKE;
                else if (record.intensity <= DEEP_INTENSITY || record.category == DEEP_KIND) types[i] = TYPE_DEEP;
                else types[i] = TYPE_LIGHT;
            }
            sleep.awake = sleep.deep = sleep.light = 0;
            StringBuilder stages = new StringBuilder();
            for (int i = 0; i < minutes; ) {
                int j = i;
                while (j < minutes && types[j] == types[i]) j++;
                if (stages.length() > 0) stages.append(';');
                stages.append(types[i]).append(':').append(j - i);
                if (types[i] == TYPE_AWAKE) sleep.awake += j - i;
                else if (types[i] == TYPE_DEEP) sleep.deep += j - i;
                else sleep.light += j - i;
                i = j;
            }
            sleep.stages = stages.toString();
        }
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
