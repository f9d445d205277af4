/*
 * Holds three ints set by the constructor; getSteps returns steps, and all fields stay public and
 * writable.
 */
package unnamed;

/**
 * One realtime activity reading from the band.
 */
public class StepsRecord {
    public int steps;
    public int distance;
    public int calories;

    public StepsRecord(int steps, int distance, int calories) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }

    public int getSteps() {
        return steps;
    }
}
