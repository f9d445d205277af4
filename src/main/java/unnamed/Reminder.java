package unnamed;

/**
 * One reminder stored on the band (ReminderStore row). repeatMode: 0 once, 1 every day, 2 every
 * month, 3 every year, 4 custom days (repeatDays, bits 5..11 = Monday..Sunday). month is 1-based.
 */
public class Reminder {
    public int id;
    public int slot;
    public int repeatMode;
    public int repeatDays;
    public int extra;
    public String title;
    public int enabled;
    public int day;
    public int month;
    public int year;
    public int hour;
    public int minute;

    public Reminder(int id, int slot, int repeatMode, int repeatDays, int extra, String title, int enabled,
                    int day, int month, int year, int hour, int minute) {
        this.id = id;
        this.slot = slot;
        this.repeatMode = repeatMode;
        this.repeatDays = repeatDays;
        this.extra = extra;
        this.title = title;
        this.enabled = enabled;
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
    }
}
