/*
 * Runs the weather feature end to end against a local WeatherServer stub and a band stub of the
 * MI_BAND_3 type, collecting each weather packet the band would be sent. linkBand3 registers two
 * cities, points YandexWeatherProvider at the stub, clears static weather state, waits for
 * firmware info, marks the band paired and swaps in a command writer that only records data;
 * release unlinks, stops the server and restores the URL. Fetching and sending finish after the
 * triggering call returns, so results are awaited before packet bytes, requests and screens are
 * checked.
 */
package evmero.mibandmaster.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.stubs.BandPeer;
import evmero.mibandmaster.stubs.WeatherServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ColorConfig;
import unnamed.DeviceScanner;
import unnamed.MiBandApi;
import unnamed.SettingsDatabase;
import unnamed.WeatherNotifier;
import unnamed.YandexWeatherProvider;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    final Context app = RuntimeEnvironment.getApplication();
    WeatherServer server;
    BandPeer peer;
    /** Weather packets handed to the band's chunked writer (its framing is the band's issue). */
    final List<byte[]> sent = new CopyOnWriteArrayList<>();

    @Before
    public void linkBand3() throws Exception {
        // Only Springfield contains "field", and only it sits at 50, 30, the cached location used
        // in the first test.
        server = WeatherServer.start().addCity(5, "Springfield", "North", 50.0, 30.0).addCity(7, "Shelbyville", "South", 10.0, 20.0);
        YandexWeatherProvider.serverUrl = server.url();
        // Static state is reset so values from a previous test cannot show in this one.
        WeatherNotifier.weatherInfo = "";
        WeatherSettingsActivity.appContext = null;
        FindWeatherCitySettingsActivity.resultList = null;
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        MiBandApi band = MainService.bandManager;
        // deviceType stays -1 until the band's firmware info has been read.
        await(() -> band.firmwareVersion.deviceType != -1);
        MainService.userSettings.isPaired = 1;
        // Each packet is recorded and reported as written, so sending looks successful without
        // real framing.
        band.miBand2Util.commandWriter = new ColorConfig(band, null) {
            @Override
            public boolean write(byte[] data, byte type) {
                sent.add(data);
                return true;
            }
        };
    }

    @After
    public void release() {
        BandLink.release(peer);
        server.stop();
        YandexWeatherProvider.serverUrl = System.getProperty("mibandmaster.weather_url");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep plus BandLink work, about five seconds, stopping early
        // once the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            BandLink.idle();
        }
        BandLink.idle();
        // One last idle and check, so a timeout fails here with an assertion error.
        assertTrue(done.getAsBoolean());
    }

    long nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void theAlarmFetchesTheForecastOfTheCachedLocationSendsItAndReschedulesThePopupShowsIt() throws Exception {
        MainService.userSettings.weatherEnabled = 1;
        MainService.userSettings.weatherUseLocation = MainService.userSettings.weatherUseCachedLocation = 1;
        MainService.userSettings.weatherCachedLat = 50f;
        MainService.userSettings.weatherCachedLon = 30f;
        MainService.userSettings.weatherInterval = 30;
        long now = System.currentTimeMillis();
        new WeatherIntervalReceiver().onReceive(app, new Intent());
        // The next alarm is due 30 minutes, 1,800,000 ms, after now, give or take 5 s.
        assertEquals(now + 30 * 60000, nextAlarm(), 5000);

        await(() -> SettingsDatabase.getSettings().weatherLastTime != 0);
        // The forecast was requested by the cached coordinates, not by a city id.
        assertTrue(server.requests.get(0).startsWith("lat=50.0&lon=30.0&p="));
        byte[] packet = sent.get(0);
        assertEquals(YandexWeatherProvider.conditionToCode(WeatherServer.condition(50, 0)), packet[4]);
        assertEquals(WeatherServer.temperature(50, 0, 2) + 1, packet[5]); // today's high: the option for the current temperature is off
        assertEquals(WeatherServer.temperature(50, 0, 0) - 1, packet[7]);
        assertEquals(6, packet[9]);
        // The city name is followed by a NUL byte inside the packet.
        assertTrue(new String(packet, StandardCharsets.UTF_8).contains("Springfield\0"));

        WeatherInfoPopup popup = Robolectric.buildActivity(WeatherInfoPopup.class).setup().get();
        String text = ((TextView) popup.findViewById(R.id.weather_info_text)).getText().toString();
        assertTrue(text, text.contains(app.getString(R.string.city) + ": Springfield"));
        assertTrue(text, text.contains(app.getString(R.string.current_temp) + " " + WeatherServer.temperature(50, 0, 1) + "º"));
    }

    @Test
    public void weatherTurnedOnInSettingsThenACityIsFoundAndChosenAndItsWeatherSent() throws Exception {
        WeatherSettingsActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        BandLink.idle();
        ((CheckBoxPreference) settings.getFragment().findPreference("weather_enabled")).performClick();
        BandLink.idle();
        assertEquals(1, SettingsDatabase.getSettings().weatherEnabled);
        assertTrue(nextAlarm() > System.currentTimeMillis());

        settings.getFragment().findPreference("find_city").performClick();
        // The click only records the started intent; the finder is built separately below.
        assertEquals(FindWeatherCitySettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        FindWeatherCitySettingsActivity finder = Robolectric.buildActivity(FindWeatherCitySettingsActivity.class).setup().get();
        ((EditText) finder.findViewById(R.id.city)).setText("field");
        ((Button) finder.findViewById(R.id.find_city)).performClick();
        ListView list = finder.findViewById(R.id.result);
        // The adapter is set only once the search reply has arrived.
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Springfield, North", ((TextView) row.findViewById(R.id.name)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals(5, SettingsDatabase.getSettings().weatherCityId);
        assertEquals("Springfield", SettingsDatabase.getSettings().weatherCity);
        // Choosing a row stores the city id and name and closes the finder.
        assertTrue(finder.isFinishing());
        await(() -> !sent.isEmpty());
        // The chosen city's forecast is then requested by id 5 with the package name as p.
        assertTrue(server.requests.contains("city=5&p=" + app.getPackageName()));
        assertTrue(new String(sent.get(0), StandardCharsets.UTF_8).contains("Springfield\0"));
    }
}
