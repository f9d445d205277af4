package unnamed;

/**
 * One row of the new-alarm picker: the alarm mode and its name.
 */
public class RepeatMode {
    public int id;
    public String name;

    public RepeatMode(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
