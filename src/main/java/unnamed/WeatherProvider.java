package unnamed;

import java.util.ArrayList;

/** A weather service: builds its request address, reads its answer and sends the result to the band. */
public interface WeatherProvider {
    void setService(WeatherCallback service);

    ArrayList<ForecastItem> parseForecast(String response) throws WeatherException;

    ArrayList<ForecastItem> getHourlyForecast(String response);

    ArrayList<CityItem> parseCities(String response);

    ProviderInfo getWindInfo(String response);

    String getSourceName(WeatherRequest request);

    String getLinkUrl(WeatherRequest request);

    String getIconUrl(String iconUrl);

    String buildRequestUrl(WeatherRequest request);

    void requestForecast(WeatherRequest request);
}
