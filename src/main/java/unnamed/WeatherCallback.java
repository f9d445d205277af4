/*
 * fetchForecast starts a new thread for each call. On that thread the provider builds the address,
 * get downloads the body, and the provider parses it. Exactly one listener method is then called
 * on that worker thread: onConnectionError for an I/O failure, onWeatherError for a parse failure,
 * otherwise onForecast.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/** The HTTP side of a weather provider: fetches the provider's address off the main thread and hands on what it reads. */
public class WeatherCallback {

    public interface ForecastListener {
        void onForecast(ArrayList<ForecastItem> forecast);

        void onWeatherError(WeatherException e);

        void onConnectionError(Throwable t);
    }

    public final WeatherProvider provider;

    public WeatherCallback(WeatherProvider provider) {
        this.provider = provider;
    }

    /**
     * Returns the default locale's language code, for example "en".
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The listener runs on the worker thread, so any UI work must be posted to the main thread by
     * the listener.
     */
    public void fetchForecast(final WeatherRequest request, final ForecastListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = get(provider.buildRequestUrl(request));
                } catch (IOException e) {
                    listener.onConnectionError(e);
                    return;
                }
                try {
                    listener.onForecast(provider.parseForecast(body));
                } catch (WeatherException e) {
                    listener.onWeatherError(e);
                }
            }
        }).start();
    }

    /**
     * Connect and read each time out after 15 s. Any status other than 200 becomes an IOException
     * such as "HTTP 404".
     */
    public static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read returns no more bytes, then decodes the whole body
            // as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The connection is released on success and on every exception.
            connection.disconnect();
        }
    }
}
