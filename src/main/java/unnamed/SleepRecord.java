package unnamed;

/**
 * One sleep period as the charts, the editor and the parser use it. The fields match the sleep
 * table columns (SleepDB). The marker flags are set when a chart cuts the period at its edge.
 */
public class SleepRecord {

    public int id;
    public int startTime;
    public int endTime;
    public int awake;
    public int deep;
    public int light;
    public String stages;
    public int deleted;
    public int manually;

    public boolean hasLeftMarker;
    public boolean hasRightMarker;

    public SleepRecord(int id, int startTime, int endTime, int awake, int deep, int light, String stages, int deleted, int manually) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.awake = awake;
        this.deep = deep;
        this.light = light;
        this.stages = stages;
        this.deleted = deleted;
        this.manually = manually;
    }
}
