package unnamed;

/**
 * One row of the new-reminder picker: the reminder repeat mode (0..4) and its name.
 */
public class RepeatModeItem {
    public int repeatMode;
    public String name;

    public RepeatModeItem(int repeatMode, String name) {
        this.repeatMode = repeatMode;
        this.name = name;
    }
}
