/*
 * Checks two settings screens. For the UI settings, the stored menu string must shape
 * MainActivity's drawer. For user info, entered fields must be stored and, when a band is linked,
 * sent to it. Tests either start the service alone through BandLink.startService or link a band
 * through BandLink.connect. release() passes peer on in both cases; peer stays null in tests that
 * only start the service.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import androidx.preference.EditTextPreference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.stubs.BandPeer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceScanner;
import unnamed.MiBand2Util;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class UiSettingsActivityTest {
    BandPeer peer;

    @After
    public void release() {
        BandLink.release(peer);
    }

    @Test
    public void theDrawerFollowsTheModulesAndTheirOrderChosenInTheUiSettings() {
        BandLink.startService();
        // MainActivity is built first so that its static navigationView exists when the setting
        // changes.
        Robolectric.buildActivity(MainActivity.class).setup();
        UiSettingsActivity activity = Robolectric.buildActivity(UiSettingsActivity.class).setup().get();

        // commit writes the preference synchronously; BandLink.idle then runs any work the change
        // posted before the store and drawer are read.
        activity.getPreferenceScreen().getSharedPreferences().edit().putString("app_menu_items", "TSwHLACMFEQGJR").commit();
        BandLink.idle();

        assertEquals("TSwHLACMFEQGJR", SettingsDatabase.getSettings().appMenuItems);
        Menu menu = MainActivity.navigationView.getMenu();
        List<Integer> shown = new ArrayList<>();
        // Collects the IDs of visible items only, in menu order, so hidden items don't shift the
        // indexes checked below.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) shown.add(menu.getItem(i).getItemId());
        assertEquals(Integer.valueOf(R.id.action_home), shown.get(0));
        assertEquals(Integer.valueOf(R.id.action_steps), shown.get(1));
        assertEquals(Integer.valueOf(R.id.action_sleep), shown.get(2));
        assertEquals(false, menu.findItem(R.id.action_weight).isVisible());
        // Settings is expected second to last among the visible items.
        assertEquals(Integer.valueOf(R.id.action_settings), shown.get(shown.size() - 2));
    }

    @Test
    public void userInfoIsWrittenToTheBandAndStored() throws Exception {
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        UserInfoSettingsActivity activity = Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();

        ((EditTextPreference) activity.getPreferenceScreen().findPreference("user_info_height")).setText("182");
        BandLink.await(() -> SettingsDatabase.getSettings().userInfoHeight == 182);

        assertEquals(182, SettingsDatabase.getSettings().userInfoHeight);
        byte[] sent = BandLink.last(peer, MiBand2Util.charUserInfoUuid);
        // 182 is above a signed byte's 127 and reads back as -74; masking with 0xff turns it back
        // into 182.
        assertEquals(182, sent[0] & 0xff);
    }

    @Test
    public void theNameIsStoredWithoutABandAndTheBirthdayShowsItsDate() {
        BandLink.startService();
        UserInfoSettingsActivity activity = Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();
        // The birthday summary must equal the stored day, month and year passed through
        // DatePreference.formatDate.
        assertEquals(evmero.mibandmaster.view.material_preference.DatePreference.formatDate(MainService.userSettings.userInfoDay,
                MainService.userSettings.userInfoMonth, MainService.userSettings.userInfoYear),
                activity.getPreferenceScreen().findPreference("user_info_birthday").getSummary().toString());

        ((EditTextPreference) activity.getPreferenceScreen().findPreference("name")).setText("Ann");
        // No band is linked here, yet the name is still stored.
        BandLink.idle();
        assertEquals("Ann", SettingsDatabase.getSettings().name);
    }
}
