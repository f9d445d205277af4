package unnamed;

/**
 * One row of the event picker: the index in events_array and its name.
 */
public class EventItem {
    public int eventIndex;
    public String name;

    public EventItem(int eventIndex, String name) {
        this.eventIndex = eventIndex;
        this.name = name;
    }
}
