package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.weather.FindWeatherCitySettingsActivity;
import evmero.mibandmaster.weather.WeatherInfoPopup;
import evmero.mibandmaster.weather.WeatherSettingsActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/** The weather hub: fetches the forecast for the band, searches cities, and keeps the text of the last weather sent. */
public class WeatherNotifier {
    /** The coordinates-only provider, one of the weather_provider_values. */
    public static final int PROVIDER_CITY = 2;

    /** Text of the last weather sent, shown by WeatherInfoPopup. */
    public static String weatherInfo = "";

    /**
     * Asks the weather for the band (Band 3+, weather on): by the device's coordinates (the cached ones, or a
     * fresh fix that is then cached) or by the chosen city. Yandex is the only provider in the code, so every
     * provider setting goes to it; a city goes as "?city=id" to the same address. The request itself runs on
     * the provider's own thread, so this may be called from the UI thread.
     */
    public static void fetchWeather() {
        SettingsInfo settings = MainService.userSettings;
        if (settings == null || settings.weatherEnabled == 0 || MainService.bandManager == null
                || !MainService.bandManager.isMiBand3OrLaterFamily()) {
            return;
        }
        if (settings.weatherUseLocation == 1 && (settings.weatherUseCachedLocation == 0 || settings.weatherCachedLat == 0)) {
            Location location = lastLocation();
            if (location != null) {
                settings.weatherCachedLat = (float) location.getLatitude();
                settings.weatherCachedLon = (float) location.getLongitude();
                SettingsDatabase.updateSettings();
            }
        }
        if (settings.weatherUseLocation == 1 ? settings.weatherCachedLat == 0 : settings.weatherCityId == 0) {
            AppUtils.logWarning("WeatherNotifier.fetchWeather no location or city");
            return;
        }
        YandexWeatherProvider provider = settings.weatherUseLocation == 1 ? new YandexWeatherProvider() : new YandexWeatherProvider() {
            @Override
            public String buildRequestUrl(WeatherRequest request) {
                return address("?city=" + request.cityId);
            }
        };
        provider.setService(new WeatherCallback(provider));
        provider.requestForecast(new WeatherRequest(settings.weatherCachedLat, settings.weatherCachedLon, settings.weatherCityId));
    }

    /** The weather provider's address with another query ("?text=..." or "?city=..."), and the package as the provider adds it. */
    static String address(String query) {
        String url = new YandexWeatherProvider().buildRequestUrl(new WeatherRequest(0, 0, 0));
        return url.substring(0, url.lastIndexOf("?lat=")) + query + "&p=" + MainService.appContext.getPackageName();
    }

    private static Location lastLocation() {
        LocationManager manager = (LocationManager) MainService.appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            AppUtils.logWarning("WeatherNotifier.lastLocation " + e.getMessage());
            return null;
        }
    }

    /** Searches cities by name on a worker thread; the list (empty when nothing is found) goes to the open finder. */
    public static void searchCity(final String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CityItem> cities = null;
                try {
                    cities = new YandexWeatherProvider().parseCities(WeatherCallback.get(address("?text=" + URLEncoder.encode(query, "UTF-8"))));
                } catch (IOException e) {
                    AppUtils.logError("WeatherNotifier.searchCity " + e.getMessage());
                    AppUtils.showToast(MainService.appContext, R.string.loading_error, Toast.LENGTH_LONG);
                }
                final ArrayList<CityItem> found = cities != null ? cities : new ArrayList<CityItem>();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (FindWeatherCitySettingsActivity.resultList != null) {
                            FindWeatherCitySettingsActivity.showResults(found);
                        }
                    }
                });
            }
        }).start();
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
