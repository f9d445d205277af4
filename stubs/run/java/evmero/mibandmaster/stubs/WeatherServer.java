package evmero.mibandmaster.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the weather server that YandexWeatherProvider and WeatherNotifier ask. A small HTTP server on
 * 127.0.0.1 (a free port) that holds the cities it is given (addCity) and answers from each request:
 * - "?text=<name>": the held cities whose name contains it, as {"cities":[{id,name,region,description}]};
 * - "?lat=..&lon=.." or "?city=<id>": a forecast in the provider's JSON form (geo_object, fact, 7 forecasts with
 *   night/morning/day/evening parts) computed from the coordinates (the city's, for an id): the nearest held
 *   city names the place, temperatures fall with the latitude and change day by day, conditions follow from both.
 * Point the app at it with YandexWeatherProvider.serverUrl = server.url().
 */
public class WeatherServer {
    static final String[] CONDITIONS = {"clear", "partly-cloudy", "cloudy", "overcast", "cloudy-and-light-rain",
            "cloudy-and-rain", "overcast-and-rain", "overcast-thunderstorms-with-rain", "cloudy-and-light-snow", "overcast-and-snow"};

    public static class City {
        public final int id;
        public final String name, region;
        public final double lat, lon;

        City(int id, String name, String region, double lat, double lon) {
            this.id = id; this.name = name; this.region = region; this.lat = lat; this.lon = lon;
        }
    }

    public final List<City> cities = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather", this::answer);
        server.start();
    }

    public static WeatherServer start() throws IOException {
        return new WeatherServer();
    }

    public WeatherServer addCity(int id, String name, String region, double lat, double lon) {
        cities.add(new City(id, name, region, lat, lon));
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/weather";
    }

    public void stop() {
        server.stop(0);
    }

    /** The temperature the server gives at a latitude on a day (0 = today) and a part of it (0..3). */
    public static int temperature(double lat, int day, int part) {
        return (int) Math.round(30 - Math.abs(lat) * 0.6) + day % 3 - 2 + (part == 2 ? 4 : part == 0 ? -4 : 0);
    }

    /** The condition the server gives at a latitude on a day. */
    public static String condition(double lat, int day) {
        return CONDITIONS[(int) (Math.abs(Math.round(lat)) + day) % CONDITIONS.length];
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query);
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String body = null;
        try {
            if (params.containsKey("text")) {
                JSONArray found = new JSONArray();
                for (City city : cities) {
                    if (city.name.toLowerCase(Locale.ROOT).contains(params.get("text").toLowerCase(Locale.ROOT))) {
                        found.put(new JSONObject().put("id", String.valueOf(city.id)).put("name", city.name)
                                .put("region", city.region).put("description", city.lat + ", " + city.lon));
                    }
                }
                body = new JSONObject().put("cities", found).toString();
            } else if (params.containsKey("city")) {
                for (City city : cities) {
                    if (String.valueOf(city.id).equals(params.get("city"))) body = forecast(city.lat, city.lon);
                }
            } else if (params.containsKey("lat") && params.containsKey("lon")) {
                body = forecast(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")));
            }
        } catch (JSONException | NumberFormatException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String forecast(double lat, double lon) throws JSONException {
        City nearest = null;
        for (City city : cities) {
            if (nearest == null || Math.hypot(city.lat - lat, city.lon - lon) < Math.hypot(nearest.lat - lat, nearest.lon - lon)) nearest = city;
        }
        String place = nearest != null ? nearest.name : lat + ", " + lon;
        JSONObject root = new JSONObject();
        root.put("geo_object", new JSONObject().put("locality", new JSONObject().put("name", place))
                .put("country", new JSONObject().put("name", nearest != null ? nearest.region : "")));
        root.put("fact", new JSONObject().put("temp", temperature(lat, 0, 1)).put("humidity", (int) (40 + Math.abs(lon) % 50))
                .put("condition", condition(lat, 0)));
        JSONArray days = new JSONArray();
        String[] parts = {"night", "morning", "day", "evening"};
        for (int day = 0; day < 7; day++) {
            JSONObject dayParts = new JSONObject();
            for (int part = 0; part < parts.length; part++) {
                int t = temperature(lat, day, part);
                dayParts.put(parts[part], new JSONObject().put("temp_min", t - 1).put("temp_max", t + 1).put("condition", condition(lat, day)));
            }
            days.put(new JSONObject().put("date", LocalDate.now().plusDays(day).toString()).put("parts", dayParts));
        }
        root.put("forecasts", days);
        return root.toString();
    }
}
