package unnamed;

/**
 * One minute of activity data from the band: timestamp in Unix seconds, category is the band's
 * activity kind, intensity its movement level, steps the steps in that minute and heartrate the
 * pulse the band measured in it (0 if none).
 */
public class ActivityRecord {

    public int timestamp;
    public int category;
    public int intensity;
    public int steps;
    public int heartrate;

    public ActivityRecord(int timestamp, int category, int intensity, int steps, int heartrate) {
        this.timestamp = timestamp;
        this.category = category;
        this.intensity = intensity;
        this.steps = steps;
        this.heartrate = heartrate;
    }
}
