/*
 * A Robolectric test of SettingsFragment, hosted in a bare AppCompatActivity after BandLink has
 * started the service. It clicks each of the eight rows of the settings list and checks, in order,
 * the activity each one starts. It then toggles two checkboxes and reads the stored settings back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.ConnectionDebugPopup;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.heartrate.HeartrateSettingsActivity;
import evmero.mibandmaster.notification.NotificationDebugActivity;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.settings.GoogleFitSyncActivity;
import evmero.mibandmaster.settings.MiBandSettingsActivity;
import evmero.mibandmaster.settings.SearchSettingsActivity;
import evmero.mibandmaster.settings.UiSettingsActivity;
import evmero.mibandmaster.settings.UserInfoSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Test
    public void eachRowOpensItsScreenAndTheGeneralSettingsAreStored() {
        BandLink.startService();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment fragment = new SettingsFragment();
        // commitNow attaches the fragment at once, so its view exists for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getView().findViewById(R.id.settings_list);
        Class<?>[] expected = {MiBandSettingsActivity.class, UserInfoSettingsActivity.class, UiSettingsActivity.class,
                HeartrateSettingsActivity.class, GoogleFitSyncActivity.class, SearchSettingsActivity.class,
                NotificationDebugActivity.class, ConnectionDebugPopup.class};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // Each row view is built from the adapter and clicked with position and id both set to
            // i, so the next started activity read belongs to that row.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertEquals(expected[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }

        // The checks are relative to the current value, so the test holds whatever was stored
        // before: with realtimeSteps 1 the box is checked and a click stores 0, otherwise the
        // click stores 1.
        int before = MainService.userSettings.realtimeSteps;
        CheckBox realtime = fragment.getView().findViewById(R.id.setting_realtime_steps);
        assertEquals(before == 1, realtime.isChecked());
        realtime.performClick();
        // The value is read back through SettingsDatabase.getSettings, not from
        // MainService.userSettings.
        assertEquals(before == 1 ? 0 : 1, SettingsDatabase.getSettings().realtimeSteps);
        CheckBox appUpdate = fragment.getView().findViewById(R.id.setting_check_update_app);
        int app = MainService.userSettings.checkUpdateApp;
        appUpdate.performClick();
        assertEquals(app == 1 ? 0 : 1, SettingsDatabase.getSettings().checkUpdateApp);
    }
}
