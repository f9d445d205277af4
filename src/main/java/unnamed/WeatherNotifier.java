package unnamed;

import android.os.Handler;
import android.os.Looper;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.weather.WeatherInfoPopup;
import evmero.mibandmaster.weather.WeatherSettingsActivity;

/** The weather hub: fetches the forecast for the band, searches cities, and keeps the text of the last weather sent. */
public class WeatherNotifier {
    /** The coordinates-only provider, one of the weather_provider_values. */
    public static final int PROVIDER_CITY = 2;

    /** Text of the last weather sent, shown by WeatherInfoPopup. */
    public static String weatherInfo = "";

    public static void fetchWeather() {
        // TODO(gap): weather fetching (location or city, provider choice, request) comes with the weather issue.
    }

    public static void searchCity(String query) {
        // TODO(gap): the city search comes with the weather issue; its results go to FindWeatherCitySettingsActivity.showResults.
    }

    public static void refresh() {
        if (MainService.userSettings.weatherEnabled == 1) {
            fetchWeather();
        }
    }

    public static void onWeatherSent(int time) {
        MainService.userSettings.weatherLastTime = time;
        SettingsDatabase.updateSettings();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeatherSettingsActivity.updateSummaries();
                WeatherInfoPopup.updateInfoText();
            }
        });
    }
}
