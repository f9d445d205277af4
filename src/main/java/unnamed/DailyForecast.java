package unnamed;

/** One following day of the forecast sent to the band. */
public class DailyForecast {
    public int minTemp;
    public int maxTemp;
    public String condition;
    public String description;
    public int humidity;

    public DailyForecast(int minTemp, int maxTemp, String condition, String description, int humidity) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.condition = condition;
        this.description = description;
        this.humidity = humidity;
    }
}
