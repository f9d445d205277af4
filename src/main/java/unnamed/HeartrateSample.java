package unnamed;

/**
 * One heart-rate measurement: timestamp in Unix seconds, heartrate in beats per minute.
 */
public class HeartrateSample {

    public int timestamp;
    public int heartrate;

    public HeartrateSample(int timestamp, int heartrate) {
        this.timestamp = timestamp;
        this.heartrate = heartrate;
    }
}
