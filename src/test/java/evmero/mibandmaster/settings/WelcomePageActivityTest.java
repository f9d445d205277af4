/*
 * Walks the welcome pages that MainService opens on a fresh start. It checks the Next and Back
 * buttons, what each page stores in SettingsDatabase, and that the last page opens the search
 * screen. @Before clears MainService's statics, creates the service and builds WelcomePageActivity
 * from the exact intent the service started. next() clicks Next and idles the main looper so the
 * page change is applied before views are read.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SettingsDatabase;
import unnamed.SettingsInfo;
import unnamed.WelcomeIntroFragment;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {
    WelcomePageActivity activity;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServiceWithNoBand() {
        MainService.appContext = null;
        MainService.userSettings = null;
        MainService.bandManager = null;
        Robolectric.buildService(MainService.class).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // With the statics cleared, creating the service must start the welcome screen first.
        assertEquals(WelcomePageActivity.class.getName(), opened.getComponent().getClassName());
        activity = Robolectric.buildActivity(WelcomePageActivity.class, opened).setup().get();
    }

    void next() {
        activity.findViewById(R.id.next_button).performClick();
        // Runs the posted page change so the new page's views can be found.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesStoreWhatTheUserEntersThenSearchOpens() {
        next();
        // The second page keeps Next disabled until its confirm box is ticked.
        assertFalse(WelcomePageActivity.nextButton.isEnabled());
        ((CheckBox) activity.findViewById(R.id.confirm_check)).setChecked(true);
        assertTrue(WelcomePageActivity.nextButton.isEnabled());
        next();
        next();
        next();
        // Page 4, counting the first as 0, holds the unit choice; mile makes distanceUnit 1.
        activity.findViewById(R.id.mile_unit).performClick();
        next();
        ((EditText) activity.findViewById(R.id.height)).setText("182");
        next();
        // With miles chosen the weight field reads lbs; 200 lbs is stored converted, 200 × 0.4536
        // ≈ 90.72, which is asserted within 0.01.
        assertEquals("lbs", ((TextView) activity.findViewById(R.id.weight_unit)).getText().toString());
        ((EditText) activity.findViewById(R.id.weight)).setText("200");
        next();

        SettingsInfo row = SettingsDatabase.getSettings();
        assertEquals(1, row.distanceUnit);
        assertEquals(182, row.userInfoHeight);
        assertEquals(90.72f, row.userInfoWeight, 0.01f);
        // Next on the weight page finishes the welcome screen and opens the search screen.
        assertTrue(activity.isFinishing());
        assertEquals(SearchSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backReturnsToTheFirstPageAndLeavesFromThere() {
        next();
        activity.findViewById(R.id.prev_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the intro page, Next is enabled and Back is disabled.
        assertTrue(WelcomePageActivity.nextButton.isEnabled());
        assertFalse(WelcomePageActivity.prevButton.isEnabled());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof WelcomeIntroFragment);
        // performClick calls the listener even on a disabled view, so Back pressed on the first
        // page leaves the screen.
        activity.findViewById(R.id.prev_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heightAndWeightAreKeptInTheirRanges() {
        // The page indexes match the walk above: 5 is the height page and 6 the weight page.
        activity.showPage(5);
        shadowOf(Looper.getMainLooper()).idle();
        EditText height = activity.findViewById(R.id.height);
        // Each edit is stored at once, clamped to 50–300: 20 becomes 50, 400 becomes 300, and an
        // empty field becomes 170.
        height.setText("20");
        assertEquals(50, SettingsDatabase.getSettings().userInfoHeight);
        height.setText("400");
        assertEquals(300, SettingsDatabase.getSettings().userInfoHeight);
        height.setText("");
        assertEquals(170, SettingsDatabase.getSettings().userInfoHeight);

        activity.showPage(6);
        shadowOf(Looper.getMainLooper()).idle();
        EditText weight = activity.findViewById(R.id.weight);
        // Weight is clamped to 20–450: 5 becomes 20 and 999 becomes 450.
        weight.setText("5");
        assertEquals(20f, SettingsDatabase.getSettings().userInfoWeight, 0f);
        weight.setText("999");
        assertEquals(450f, SettingsDatabase.getSettings().userInfoWeight, 0f);
    }
}
