package unnamed;

/**
 * One minute of activity history: kind, intensity, steps and, on bands with a sensor, heart rate.
 */
public class ActivityDataEntry {
    public int kind;
    public int intensity;
    public int steps;
    public int heartRate;

    public ActivityDataEntry(int kind, int intensity, int steps) {
        this(kind, intensity, steps, 0);
    }

    public ActivityDataEntry(int kind, int intensity, int steps, int heartRate) {
        this.kind = kind;
        this.intensity = intensity;
        this.steps = steps;
        this.heartRate = heartRate;
    }
}
