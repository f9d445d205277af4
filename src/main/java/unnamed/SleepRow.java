package unnamed;

/**
 * One row of the sleep table as stored (see SleepDB). Times are Unix seconds; awake, deep and
 * light are minutes; stages is the segment text that SleepParser.parseSegments reads.
 */
public class SleepRow {

    public int id;
    public int startTime;
    public int endTime;
    public int awake;
    public int deep;
    public int light;
    public String stages;
    public int deleted;
    public int manually;

    public SleepRow(int id, int startTime, int endTime, int awake, int deep, int light, String stages, int deleted, int manually) {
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
