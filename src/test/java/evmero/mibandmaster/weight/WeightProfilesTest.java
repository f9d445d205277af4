/*
 * Covers weight profiles: the profile list with adding, renaming, setting the main profile and
 * deleting; the weight settings and scale connection screens; picking a profile for a new reading
 * by weight; and body metrics. start() boots MainService with profile 1 as main and automatic
 * profile choice off. started() builds the next started activity of a class, confirm() presses OK
 * on the newest alert dialog and drains the main looper, and store() saves a kilogram reading for
 * a given profile and returns the stored record.
 */
package evmero.mibandmaster.weight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import unnamed.ProfileData;
import unnamed.SyncUtils;
import unnamed.WeightDatabase;
import unnamed.WeightProfileDB;
import unnamed.WeightRecord;
import unnamed.WeightUtil;

@RunWith(RobolectricTestRunner.class)
public class WeightProfilesTest {
    Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
        MainService.userSettings.weightMainProfile = 1;
        MainService.userSettings.weightAutoProfile = 0;
    }

    <T extends Activity> T started(Class<T> type) {
        Intent intent;
        // Started intents are consumed as they are read; the test fails if none matches the class.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (intent.getComponent().getClassName().equals(type.getName()))
                return Robolectric.buildActivity(type, intent).setup().get();
        fail("not started: " + type.getSimpleName());
        return null;
    }

    static PreferenceScreen screen(MaterialMainActivity activity) {
        return activity.getPreferenceScreen();
    }

    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the confirmed action finish before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static WeightRecord store(int time, float weight, int impedance, int profile) {
        SyncUtils reading = new SyncUtils(SyncUtils.UNIT_KG, weight, time, true, false);
        reading.setImpedance(impedance);
        reading.fromHistory = true;
        return WeightDatabase.addMeasurement(reading, profile);
    }

    @Test
    public void addEditSetMainAndDeleteProfiles() {
        WeightProfilesSettingsActivity list = Robolectric.buildActivity(WeightProfilesSettingsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // Only profile 1, named Default, exists at first.
        assertEquals(1, rows.getAdapter().getCount());
        list.findViewById(R.id.add_button).performClick();
        WeightProfileEditActivity edit = started(WeightProfileEditActivity.class);
        // Adding creates the profile at once, named Profile 1, and makes it the current profile.
        int id = edit.profileInfo.id;
        assertEquals("Profile 1", WeightProfileDB.getProfile(id).name);
        assertEquals(id, MainService.userSettings.weightProfileId);

        ((EditTextPreference) screen(edit).findPreference("name")).setText("Anna");
        ((EditTextPreference) screen(edit).findPreference("height")).setText("20");
        ProfileData anna = WeightProfileDB.getProfile(id);
        assertEquals("Anna", anna.name);
        assertEquals(50, anna.height);
        assertEquals("Default", WeightProfileDB.getProfile(1).name);

        screen(edit).findPreference("set_main_profile").performClick();
        confirm();
        assertEquals(id, MainService.userSettings.weightMainProfile);

        // One record for the new profile and one for profile 1, so deletion can be seen to touch
        // only the deleted profile's records.
        store(1000, 60f, 0, id);
        store(2000, 80f, 0, 1);
        shadowOf(edit).clickMenuItem(R.id.toolbar_action_delete);
        confirm();
        assertNull(WeightProfileDB.getProfile(id));
        assertEquals(0, WeightDatabase.getRecords(0, id).size());
        assertEquals(1, WeightDatabase.getRecords(0, 1).size());
        // Deleting the main profile sets main back to profile 1.
        assertEquals(1, MainService.userSettings.weightMainProfile);

        rows.getAdapter().getView(0, null, rows).performClick();
        edit = started(WeightProfileEditActivity.class);
        assertEquals(1, edit.profileInfo.id);
        shadowOf(edit).clickMenuItem(R.id.toolbar_action_delete);
        // With one profile left, deletion is refused with a toast and the profile stays.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.cannot_delete_last_profile), ShadowToast.getTextOfLatestToast());
        assertNotNull(WeightProfileDB.getProfile(1));
    }

    @Test
    public void settingsConnectionAndChoosingAProfile() {
        WeightSettingsActivity settings = Robolectric.buildActivity(WeightSettingsActivity.class).setup().get();
        ((CheckBoxPreference) screen(settings).findPreference("weight_auto_profile")).performClick();
        assertEquals(1, MainService.userSettings.weightAutoProfile);
        screen(settings).findPreference("weight_connection").performClick();
        WeightConnectionSettingsActivity connection = started(WeightConnectionSettingsActivity.class);
        MainService.userSettings.weightIsPaired = 1;
        ((EditTextPreference) screen(connection).findPreference("weight_mac_address")).setText("02:00:00:00:5c:01");
        ((EditTextPreference) screen(connection).findPreference("weight_reconnect_delay")).setText("12");
        // The MAC is stored upper-cased, and changing it clears weightIsPaired, which was set to 1
        // just before.
        assertEquals("02:00:00:00:5C:01", MainService.userSettings.weightMacAddress);
        assertEquals(0, MainService.userSettings.weightIsPaired);
        assertEquals(12, MainService.userSettings.weightReconnectDelay);

        // Two profiles whose last weights are both far from a new one: nobody is chosen, the user is asked.
        int anna = WeightProfileDB.insertProfile(new ProfileData(-1, "Anna", 1, 165, 1, 1, 1995));
        store(1000, 55f, 0, anna);
        store(2000, 90f, 0, 1);
        // 70 kg is far from both last weights, 55 and 90, so -1 comes back; 88 kg is close to 90
        // and picks profile 1.
        int profile = WeightUtil.findProfileByWeight(70f);
        assertEquals(-1, profile);
        assertEquals(1, WeightUtil.findProfileByWeight(88f));
        // The 70 kg reading is stored under -1, belonging to no profile yet.
        store(3000, 70f, 0, profile);
        Robolectric.buildActivity(evmero.mibandmaster.MainActivity.class).setup();
        WeightUtil.processNewWeightData(new java.util.ArrayList<>());
        ShadowLooper.idleMainLooper();
        WeightChooseProfile choose = started(WeightChooseProfile.class);
        // The chooser's list is the first child of its content view.
        ListView names = (ListView) ((android.view.ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Anna", ((TextView) names.getAdapter().getView(1, null, names)).getText().toString());
        // Tapping Anna's row moves the unassigned reading to her, so her latest weight becomes 70.
        names.performItemClick(null, 1, 1);
        assertEquals(70f, WeightDatabase.getLatestRecord(anna).weight, 0f);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void bodyMetricsFollowWeightImpedanceHeightAgeAndGender() {
        ProfileData man = new ProfileData(1, "m", 0, 180, 1, 1, 1990);
        ProfileData woman = new ProfileData(2, "w", 1, 180, 1, 1, 1990);
        WeightRecord a = new WeightRecord(), b = new WeightRecord();
        // Same weight, impedance, height and birth data; only the third constructor argument
        // differs between the two profiles.
        a.weight = b.weight = 81f;
        a.impedance = b.impedance = 500;
        WeightUtil.calculateBodyMetrics(man, a);
        WeightUtil.calculateBodyMetrics(woman, b);
        // With 180 as the height in cm, BMI is 81 / 1.80² = 81 / 3.24 = 25.0.
        assertEquals(25f, a.bmi, 0.01f);
        assertTrue(b.fatRate > a.fatRate);
        assertTrue(a.muscle > b.muscle);
        // Range limits come out in order: the very-low fat maximum sits below the normal one, and
        // the normal BMI maximum above the low one.
        assertTrue(a.fatRateVeryLowMax < a.fatRateNormalMax && a.bmiNormalMax > a.bmiLowMax);
    }
}
