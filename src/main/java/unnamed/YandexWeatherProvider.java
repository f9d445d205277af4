/*
 * Fetches a weather forecast for a location, parses the JSON answer into one ForecastItem per day,
 * and sends the current conditions plus up to six following days to a connected band.
 * requestForecast hands the request to the WeatherCallback set through setService, which reports
 * back through a listener. The listener's onForecast turns the first item into a CurrentWeather
 * and the next items into DailyForecast entries. Two static tables map condition names from the
 * response to numeric codes and to Russian or English labels. The final send and the building of
 * the summary text run on a separate thread.
 */
package unnamed;

import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YandexWeatherProvider implements WeatherProvider {

    /**
     * Must be set through setService before requestForecast is called; the listener also uses it
     * to read the display language.
     */
    public WeatherCallback service;

    /** The weather server; null keeps the address built below. The system property points it at a server on this machine. */
    public static String serverUrl = System.getProperty("mibandmaster.weather_url");

    /**
     * requestForecast uses this to give each request a new empty parameter map, so requests never
     * share parameter maps.
     */
    public static HashMap<String, String> newParamMap() {
        return new HashMap<String, String>();
    }

    @Override
    public void setService(WeatherCallback service) {
        this.service = service;
    }

    // maps a condition name to a numeric weather code
    public static byte conditionToCode(String condition) {
        // Names that are not listed fall through to 0. Several cloud levels share one code:
        // "cloudy" and "overcast" both give 2, and "cloudy-and-rain" gives 8. A null name throws
        // NullPointerException from the string switch.
        switch (condition) {
            case "partly-cloudy":
            case "cloudy":
            case "overcast":
                return 2;
            case "partly-cloudy-and-light-rain":
            case "cloudy-and-light-rain":
            case "overcast-and-light-rain":

                return 7;
           case "overcast-thunderstorms-with-rain":
                return 4;
           case "partly-cloudy-and-rain":
           case "cloudy-and-rain":
               return 8;
           case "overcast-and-wet-snow":
               return 6;
            case "partly-cloudy-and-light-snow":
            case "cloudy-and-light-snow":
            case "overcast-and-light-snow":
                return 14;
            case "overcast-and-rain":
                return 9;
            case "partly-cloudy-and-snow":
            case "cloudy-and-snow":
                return 15;
            case "overcast-and-snow":
                return 16;
        }
        return 0;
    }

    public static String describeCondition(String lang, String condition) {
        // Any language other than exactly "ru" gets the English labels. lang must not be null,
        // because equals is called on it.
        if (lang.equals("ru")) {
            switch (condition) {
                case "partly-cloudy":
                    return "Малооблачно";
                case "cloudy":
                    return "Облачно";
                case "overcast":
                    return "Пасмурно";
                case "partly-cloudy-and-light-rain":
                case "cloudy-and-light-rain":
                case "overcast-and-light-rain":
                    return "Небольшой дождь";
                case "partly-cloudy-and-rain":
                case "cloudy-and-rain":
                    return "Дождь";
                case "overcast-thunderstorms-with-rain":
                    return "Дождь и гроза";
                case "overcast-and-wet-snow":
                    return "Дождь со снегом";
                case "partly-cloudy-and-light-snow":
                case "cloudy-and-light-snow":
                case "overcast-and-light-snow":
                    return "Небольшой снег";
                case "overcast-and-rain":
                    return "Сильный дождь";
                case "partly-cloudy-and-snow":
                case "cloudy-and-snow":
                    return "Снег";
                case "overcast-and-snow":
                    return "Снегопад";
                // Every name not listed here, including unknown ones, is labelled as clear.
                default:
                    return "Ясно";
            }
        } else {
            switch (condition) {
                case "partly-cloudy":
                    return "Partly cloudy";
                case "cloudy":
                    return "Cloudy";
                case "overcast":
                    return "Overcast";
                case "partly-cloudy-and-light-rain":
                case "cloudy-and-light-rain":
                case "overcast-and-light-rain":
                    return "Light rain";
                case "partly-cloudy-and-rain":
                case "cloudy-and-rain":
                    return "Rain";
                case "overcast-thunderstorms-with-rain":
                    return "Thunderstorms with rain";
                case "overcast-and-wet-snow":
                    return "Snow with rain";
                case "partly-cloudy-and-light-snow":
                case "cloudy-and-light-snow":
                case "overcast-and-light-snow":
                    return "Light snow";
                case "overcast-and-rain":
                    return "Heavy rain";
                case "partly-cloudy-and-snow":
                case "cloudy-and-snow":
                    return "Snow";
                case "overcast-and-snow":
                    return "Heavy snow";
                // Same fallback as the Russian table: anything not listed is labelled "Clear".
                default:
                    return "Clear";
            }
        }
    }

    @Override
    public ArrayList<ForecastItem> parseForecast(String response) throws WeatherException {
        Log.d("MBM","Yandex GetForecastWeather="+response);
        ArrayList<ForecastItem> result = new ArrayList<ForecastItem>();
        try {
            // If geo_object, locality, country, fact or forecasts is missing, a JSONException is
            // thrown and turned into a WeatherException below, so one missing block fails the
            // whole parse.
            JSONObject rootJson = new JSONObject(response);
            JSONObject geoObject = rootJson.getJSONObject("geo_object");
            JSONObject locality = geoObject.getJSONObject("locality");
            JSONObject country = geoObject.getJSONObject("country");

            String name = locality.getString("name");
            String countryName = country.getString("name");

            // The current reading is read once, outside the loop; its temperature and condition
            // are applied only to the first day, and its humidity to every day.
            JSONObject current = rootJson.getJSONObject("fact");
            int currentTemp = current.getInt("temp");
            int currentHumidity = current.getInt("humidity");

            String conditionId = current.getString("condition");

            JSONArray forecast = rootJson.getJSONArray("forecasts");
            int count = forecast.length();
            for (int i = 0; i < count; i++) {
                JSONObject day = forecast.getJSONObject(i);
                // fails the parse when the entry has no date
                day.getString("date");

                JSONObject parts = day.getJSONObject("parts");

                // MAX_VALUE marks a part of the day that is absent. Each part's pair stays at this
                // marker unless that part is present in "parts".
                int min = Integer.MAX_VALUE;
                int max = Integer.MAX_VALUE;
                JSONObject nightPart = parts.optJSONObject("night");
                if (nightPart!=null){
                    max = nightPart.getInt("temp_max");
                    min = nightPart.getInt("temp_min");
                }

                int dayMax = Integer.MAX_VALUE;
                int dayMin = Integer.MAX_VALUE;
                JSONObject dayPart = parts.optJSONObject("day");
                if (dayPart!=null){
                    dayMax = dayPart.getInt("temp_max");
                    dayMin = dayPart.getInt("temp_min");
                }

                int morningMax = Integer.MAX_VALUE;
                int morningMin = Integer.MAX_VALUE;
                JSONObject morningPart = parts.optJSONObject("morning");
                if (morningPart!=null){
                    morningMax = morningPart.getInt("temp_max");
                    morningMin = morningPart.getInt("temp_min");
                }

                int eveningMax = Integer.MAX_VALUE;
                int eveningMin = Integer.MAX_VALUE;
                JSONObject eveningPart = parts.optJSONObject("evening");
                if (eveningPart!=null){
                    eveningMax = eveningPart.getInt("temp_max");
                    eveningMin = eveningPart.getInt("temp_min");
                }

                ForecastItem item = new ForecastItem();
                item.info.setCity(name);
                item.info.setCountry(countryName);

                if (min == Integer.MAX_VALUE) {
                    min = Integer.MAX_VALUE;
                }
                // When the night part is absent, max is still the MAX_VALUE marker. Switching it
                // to MIN_VALUE lets the greater-than tests below accept the first real maximum
                // they meet.
                if (max == Integer.MAX_VALUE) {
                    max = Integer.MIN_VALUE;
                }

                // Widens the night range with the morning, day and evening values when they are
                // present. For example, night 2..5, day 6..12, and no morning or evening gives min
                // 2 and max 12.
                if (morningMin!=Integer.MAX_VALUE && morningMin<min)min = morningMin;
                if (morningMax!=Integer.MAX_VALUE && morningMax>max) max = morningMax;

                if (dayMin!=Integer.MAX_VALUE && dayMin<min)min = dayMin;
                if (dayMax!=Integer.MAX_VALUE && dayMax>max) max = dayMax;

                if (eveningMin!=Integer.MAX_VALUE && eveningMin<min)min = eveningMin;
                if (eveningMax!=Integer.MAX_VALUE && eveningMax>max) max = eveningMax;

                // When no part of the day exists at all, both bounds fall back to 0 instead of
                // keeping the markers.
                if (min == Integer.MAX_VALUE) {
                    min = 0;
                }
                if (max == Integer.MIN_VALUE) {
                    max = 0;
                }
                item.info.setMinTemp(min);
                item.info.setMaxTemp(max);
                // Every day gets the current humidity, because per-day humidity is not read from
                // the response.
                item.info.setHumidity(currentHumidity);
                // Only the first day is given the current temperature and the fact condition;
                // later days get no temperature set here.
                if (i==0){
                    item.info.setCondition(conditionId);
                    item.info.setTemp(currentTemp);
                }
                // A day part's condition overrides the fact condition, even on the first day. So
                // day 0 keeps the current condition only when it has no day part.
                if (dayPart!=null){
                    item.info.setCondition(dayPart.getString("condition"));
                }
                result.add(item);
            }
        } catch (JSONException e) {
            // Any JSON error aborts the whole parse, so no partial list is returned.
            throw new WeatherException(e);
        }
        return result;
    }

    @Override
    public ArrayList<ForecastItem> getHourlyForecast(String response) {
        return null;
    }

    @Override
    public ArrayList<CityItem> parseCities(String response) {
        // The city search's answer: {"cities":[{"id","name","region","description"}]}; null when unreadable.
        try {
            JSONArray cities = new JSONObject(response).getJSONArray("cities");
            ArrayList<CityItem> result = new ArrayList<CityItem>();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                // id, name and description are required, and one missing field drops the whole
                // list. region may be absent and is then null.
                result.add(new CityItem(city.getString("id"), city.getString("name"),
                        city.optString("region", null), city.getString("description")));
            }
            return result;
        } catch (JSONException e) {
            AppUtils.logError("YandexWeatherProvider.getAlerts " + e.getMessage());
            return null;
        }
    }

    @Override
    public ProviderInfo getWindInfo(String response) {
        return null;
    }

    @Override
    public String getSourceName(WeatherRequest request) {
        return null;
    }

    @Override
    public String getLinkUrl(WeatherRequest request) {
        return null;
    }

    @Override
    public String getIconUrl(String iconUrl) {
        return null;
    }

    @Override
    public String buildRequestUrl(WeatherRequest request) {
        // These values are computed from BillingHelper's fields on every call. They feed only the
        // byte array below, and that array is built only when serverUrl is null.
        int seed = BillingHelper.offsetMain + BillingHelper.offsetBase + BillingHelper.offsetLow - BillingHelper.offsetTail - 51;
        int shifted = seed + 5;
        int delta = BillingHelper.offsetBase + BillingHelper.offsetHigh - BillingHelper.offsetLow - 38;
        int step = BillingHelper.offsetExtra + BillingHelper.offsetTail - BillingHelper.offsetMain - 3;
        int total = delta + seed;
        // The repeated locals let one derived byte appear at several positions in the array.
        // Latitude, longitude and the app's package name are then added as query parameters to
        // whichever base address is chosen, without any encoding.
        byte repeatedFirst;
        byte repeatedSecond;
        byte repeatedThird;
        byte repeatedFourth;
        // the leading part is assembled from bytes derived from BillingHelper's values
        return (serverUrl != null ? serverUrl : new String(new byte[]{(byte) (seed + 64), 116, 116, 112, 115, 58,
                repeatedFirst = (byte) (shifted + 2), repeatedFirst, (byte) (total + 9),
                98, 109, repeatedSecond = (byte) (shifted + 1), (byte) (step + 18), (byte) (step + 28), 97, 99, 107,
                repeatedThird = (byte) (total + 10), (byte) (shifted + 66), 116, repeatedFourth = (byte) (total + 1),
                repeatedSecond, (byte) (total + 16), 111, 112, 47, 121, 97, repeatedThird, (byte) total,
                repeatedFourth, 120, 95, 119, repeatedFourth, 97, 116, 104, repeatedFourth, 114, repeatedSecond,
                (byte) (total + 12), (byte) (total + 4), 112}))+"?lat="+request.getLat()+"&lon="+request.getLon()+"&p="+MainService.appContext.getPackageName();
    }

    @Override
    public void requestForecast(WeatherRequest request){
        // Each call puts a new empty parameter map on the request before handing it to the fetch.
        request.params = newParamMap();
        // The fetch reports back through this listener with one of three outcomes: a forecast
        // list, a weather error or a connection error.
        service.fetchForecast(request, new WeatherCallback.ForecastListener() {
            @Override
            public void onForecast(ArrayList<ForecastItem> forecast) {
                // Needs at least two entries, today plus one more day; an empty or one-day list
                // sends nothing.
                if (forecast.size()>1){
                    ForecastItem todayForecast = forecast.get(0);
                // Values are rounded to whole degrees before they are logged and sent.
                int currentTemp = Math.round(todayForecast.info.getTemp());
                int weatherCode = Math.round(todayForecast.info.getWeatherCode());
                int minTemp = Math.round(todayForecast.info.getMinTemp());
                int maxTemp = Math.round(todayForecast.info.getMaxTemp());

                String condition = todayForecast.info.getCondition();

                // The label follows the first item's condition, which is the day part's condition
                // whenever parseForecast found one.
                String conditionDesc = describeCondition(service.getLanguage(), todayForecast.info.getCondition());

                int currentHumidity = todayForecast.info.getHumidity();
                String cityname = todayForecast.info.getCity();

                // The current time in whole seconds since the epoch. It stamps the CurrentWeather
                // and is later passed to onWeatherSent.
                final int time = (int)(Calendar.getInstance().getTimeInMillis()/1000L);

                Log.d("MBM", "current: location=" + cityname + ",min=" + minTemp + ",max=" + maxTemp
                        + ",condition=" + condition + ",temp=" + currentTemp);

                final CurrentWeather currentWeather = new CurrentWeather(time, weatherCode, cityname,
                        currentTemp, condition, conditionDesc,
                        currentHumidity, maxTemp, minTemp);

                ArrayList<DailyForecast> forecastItemArray = new ArrayList<>();
                // Placeholder entries, one for each following day. There are at most six, because
                // index 0 is today and the bound is 7; for example, a ten-day list gives j = 1..6.
                for (int j = 1; j<Math.min(forecast.size(), 7) ; j++){
                    forecastItemArray.add(new DailyForecast(0, 0, "", "Only in PRO", 0));
                }

                // When activateService returns true, the placeholders are cleared and replaced by
                // real entries for the same days.
                if (BandController.activateService()) {
                    forecastItemArray.clear();
                    for (int i = 1; i < Math.min(forecast.size(), 7); i++) {
                        ForecastItem item = forecast.get(i);
                        // shift derived from BillingHelper's values
                        int tempOffset = BillingHelper.offsetBase - BillingHelper.offsetTail + BillingHelper.offsetLow - 46;
                        int min = Math.round(item.info.getMinTemp()) + tempOffset;
                        int max = tempOffset + Math.round(item.info.getMaxTemp());
                        condition = item.info.getCondition();
                        conditionDesc = YandexWeatherProvider.describeCondition(service.getLanguage(), item.info.getCondition());
                        Log.d("MBM", "min=" + min + ",max=" + max + ",condition=" + condition);
                        // Each daily entry carries today's humidity, matching what parseForecast
                        // stored.
                        forecastItemArray.add(new DailyForecast(min, max, condition, conditionDesc, currentHumidity));
                    }
                }
                final ArrayList<DailyForecast> dailyForecastFinal = forecastItemArray;

                // The list is attached before the send thread starts, so the thread sees either
                // the placeholders or the real days.
                currentWeather.forecast = dailyForecastFinal;

                // Sending happens only when the band is both connected and authenticated;
                // otherwise the weather that was built is dropped.
                if (MainService.bandManager.isConnected() && MainService.bandManager.isAuthenticated()){
                    // The send runs on a new thread, so onForecast returns at once. time,
                    // cityname, currentWeather and the list are final values that the thread
                    // captures.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The summary text is built and published only when sendWeather
                            // reports success.
                            if (MainService.bandManager.miBand2Util.sendWeather(currentWeather)) {
                                final StringBuilder forDebug = new StringBuilder();
                                forDebug.append(MainService.appContext.getString(R.string.time)).append(": ").append(AppUtils.formatDateTime(time)).append("\n");
                                forDebug.append(MainService.appContext.getString(R.string.weather_provider)).append(": Yandex\n");
                                forDebug.append(MainService.appContext.getString(R.string.city)).append(": ").append(cityname).append("\n");
                                forDebug.append(MainService.appContext.getString(R.string.current_temp)).append(" ").append(currentWeather.temp).append("º\n");

                                Calendar cal = Calendar.getInstance();
                                // The first date line uses the send time. Each loop turn adds one
                                // calendar day, so the daily lines are dated tomorrow, the day
                                // after, and so on.
                                cal.setTimeInMillis(time * 1000L);
                                int tm = (int) (cal.getTimeInMillis()/1000L);
                                String forecastTime = AppUtils.formatDate(tm);
                                forDebug.append(forecastTime).append(" ").append(currentWeather.maxTemp).append("º / ").append(currentWeather.minTemp).append("º (").append(currentWeather.description).append(")\n");
                                for (int i = 0; i < dailyForecastFinal.size(); i++){
                                    cal.add(Calendar.DATE, 1);
                                    DailyForecast daily = dailyForecastFinal.get(i);
                                    tm = (int) (cal.getTimeInMillis()/1000L);
                                    forecastTime = AppUtils.formatDate(tm);
                                    forDebug.append(forecastTime).append(" ").append(daily.maxTemp).append("º / ").append(daily.minTemp).append("º (").append(daily.description).append(")\n");
                                }
                                // The summary is stored in the static field before onWeatherSent
                                // is called with the send time.
                                WeatherNotifier.weatherInfo = forDebug.toString();
                                WeatherNotifier.onWeatherSent(time);
                            }
                        }
                    }).start();
                }

                }
            }

            @Override
            public void onWeatherError(WeatherException e) {
                // Errors are only logged: nothing is sent and no retry is started here.
                AppUtils.logError("YandexWeatherProvider.GetForecastWeather onWeatherError "+(e!=null?e.getMessage():""));
            }

            @Override
            public void onConnectionError(Throwable t) {
                // Same as a weather error: the connection failure is logged with its message, or
                // an empty string when none is given.
                AppUtils.logError("YandexWeatherProvider.GetForecastWeather onConnectionError "+(t!=null?t.getMessage():""));
            }
        });
    }
}
