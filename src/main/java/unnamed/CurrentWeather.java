/*
 * Plain holder of today's weather that is sent to the band. forecast starts empty and is filled
 * after construction, since the constructor sets only today's values.
 */
package unnamed;

import java.util.ArrayList;

/** Today's weather as it is sent to the band, with the following days in forecast. */
public class CurrentWeather {
    public int time;
    public int weatherCode;
    public String city;
    public int temp;
    public String condition;
    public String description;
    public int humidity;
    public int maxTemp;
    public int minTemp;
    /**
     * The list is created with the object, so callers can add days without checking for null.
     */
    public ArrayList<DailyForecast> forecast = new ArrayList<>();

    public CurrentWeather(int time, int weatherCode, String city, int temp, String condition, String description,
                          int humidity, int maxTemp, int minTemp) {
        this.time = time;
        this.weatherCode = weatherCode;
        this.city = city;
        this.temp = temp;
        this.condition = condition;
        this.description = description;
        this.humidity = humidity;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
    }
}
