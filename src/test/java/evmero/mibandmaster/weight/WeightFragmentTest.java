/*
 * Checks the weight screen of MainActivity over two seeded readings of profile 1: chart entries,
 * the latest weight and BMI with its color, the profile spinner, the parameter popup, and adding,
 * editing and deleting a measurement. start() boots MainService, makes profile 1 both current and
 * main, and stores 80 kg a day ago without impedance and 70 kg an hour ago with impedance 500.
 * openWeight() builds MainActivity, selects the weight item of the navigation menu and drains the
 * main looper; the tests then read WeightFragment's static chart and measurement list directly.
 */
package evmero.mibandmaster.weight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import unnamed.HeartRateFragment;
import unnamed.ProfileData;
import unnamed.SyncUtils;
import unnamed.WeightDatabase;
import unnamed.WeightRecord;

@RunWith(RobolectricTestRunner.class)
public class WeightFragmentTest {
    Application app;
    MainActivity main;
    /**
     * Seconds since the epoch, the unit the readings are stored and looked up by.
     */
    int now = (int) (System.currentTimeMillis() / 1000);

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
        MainService.userSettings.weightProfileId = 1;
        MainService.userSettings.weightMainProfile = 1;
        MainService.userSettings.distanceUnit = 0;
        add(now - 86400, 80f, 0);
        add(now - 3600, 70f, 500);
    }

    static void add(int time, float weight, int impedance) {
        // A kilogram reading at the given time, marked as coming from history, then stored for
        // profile 1.
        SyncUtils reading = new SyncUtils(SyncUtils.UNIT_KG, weight, time, true, false);
        reading.setImpedance(impedance);
        reading.fromHistory = true;
        WeightDatabase.addMeasurement(reading, 1);
    }

    void openWeight() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_weight, 0);
        ShadowLooper.idleMainLooper();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The next activity the app started of that class, as a built and created activity. */
    <T extends Activity> T started(Class<T> type) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents of other classes seen
        // before the match are gone afterwards.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (intent.getComponent().getClassName().equals(type.getName()))
                return Robolectric.buildActivity(type, intent).setup().get();
        fail("not started: " + type.getSimpleName());
        return null;
    }

    @Test
    public void chartBlocksSpinnerAndParamPopup() {
        openWeight();
        assertEquals(2, WeightFragment.chart.getData().getEntryCount());
        // With no selection the block shows the latest reading, 70 kg.
        assertTrue(text(R.id.weight_time_value).endsWith("70.0 kg"));
        assertEquals("24.2", text(R.id.bmi));
        assertEquals(new PorterDuffColorFilter(HeartRateFragment.colorNormal, PorterDuff.Mode.SRC_OVER),
                main.findViewById(R.id.bmi_circle).getBackground().getColorFilter());
        // The stored record got its BMI ranges filled, so the normal maximum is no longer -1.
        assertNotEquals(-1f, WeightDatabase.getRecord(now - 3600).bmiNormalMax, 0f);

        Spinner spinner = main.findViewById(R.id.toolbar_spinner);
        assertEquals(2, spinner.getCount());
        assertEquals("Default *", ((ProfileData) spinner.getItemAtPosition(0)).name);
        assertEquals(app.getString(R.string.profiles_settings), ((ProfileData) spinner.getItemAtPosition(1)).name);

        // Entry 0 is the 80 kg reading without impedance, so BMI shows a dash and the overlay
        // reports no impedance.
        WeightFragment.chart.highlightValue(0, 0, true);
        ShadowLooper.idleMainLooper();
        assertEquals("-", text(R.id.bmi));
        assertEquals(app.getString(R.string.no_impedance), text(R.id.overlay_text2));

        // Entry 1, the 70 kg reading, is selected so that its BMI block opens the popup.
        WeightFragment.chart.highlightValue(1, 0, true);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.bmi_block).performClick();
        WeightParamPopup popup = started(WeightParamPopup.class);
        TextView title = popup.findViewById(androidx.appcompat.R.id.title);
        assertEquals(app.getString(R.string.bmi), title.getText().toString());
        assertTrue(title.isShown());
        assertEquals(app.getString(R.string.bmi_descr), ((TextView) popup.findViewById(R.id.description)).getText().toString());

        // A tap on empty chart space clears the selection; the blocks stay, and a tap on one opens nothing.
        WeightFragment.chart.highlightValue(Float.NaN, 0, true);
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.bmi_block).isShown());
        main.findViewById(R.id.bmi_block).performClick();
        Intent next;
        // Every intent still queued is drained, and none of them may open the popup.
        while ((next = shadowOf(app).getNextStartedActivity()) != null)
            assertNotEquals(WeightParamPopup.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addEditAndDeleteAMeasurement() {
        openWeight();
        shadowOf(main).clickMenuItem(R.id.toolbar_action_add);
        WeightMeasureEditActivity edit = started(WeightMeasureEditActivity.class);
        ((EditText) edit.findViewById(R.id.measure_weight)).setText("72.5");
        edit.findViewById(R.id.save_measure).performClick();
        ShadowLooper.idleMainLooper();
        // The new reading becomes a third entry, at index 2, stored under profile 1.
        assertEquals(3, WeightFragment.chart.getData().getEntryCount());
        WeightRecord added = WeightFragment.measurements.get(2);
        assertEquals(72.5f, added.weight, 0.001f);
        assertEquals(1, added.profileId);

        WeightFragment.chart.highlightValue(2, 0, true);
        main.findViewById(R.id.edit_button).performClick();
        edit = started(WeightMeasureEditActivity.class);
        // The edit screen shows the stored weight with two decimals.
        assertEquals("72.50", ((EditText) edit.findViewById(R.id.measure_weight)).getText().toString());
        ((EditText) edit.findViewById(R.id.measure_weight)).setText("73");
        edit.findViewById(R.id.save_measure).performClick();
        ShadowLooper.idleMainLooper();
        // The record is found again by its time, so editing the weight kept the time.
        assertEquals(73f, WeightDatabase.getRecord(added.time).weight, 0f);

        WeightFragment.chart.highlightValue(2, 0, true);
        main.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting goes through the confirm dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(WeightDatabase.getRecord(added.time));
        assertEquals(2, WeightFragment.chart.getData().getEntryCount());
    }
}
