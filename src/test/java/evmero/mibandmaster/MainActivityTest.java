/*
 * Robolectric tests that drive MainActivity through launch intents, drawer taps and key presses.
 * They check which fragment fills content_main and what the drawer, header and toasts show. launch
 * starts the activity and then the service it asked for. idle advances the main looper while
 * stepping the drawer's scroll, so slides and posted work finish before each assertion. The tests
 * read and set static state on MainActivity, MainService and MiBandAlertUtil. grantAndReset
 * prepares each test, and the find-band test clears the UUIDs it set.
 */
package evmero.mibandmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import evmero.mibandmaster.stubs.BandPeer;
import evmero.mibandmaster.weight.WeightFragment;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlarmFragment;
import unnamed.AppNotificationFragment;
import unnamed.CallNotificationFragment;
import unnamed.DeviceScanner;
import unnamed.EventsFragment;
import unnamed.FuncButtonFragment;
import unnamed.HeartRateFragment;
import unnamed.HomeFragment;
import unnamed.MiBandAlertUtil;
import unnamed.ReminderFragment;
import unnamed.SettingsFragment;
import unnamed.SleepFragment;
import unnamed.SmsNotificationFragment;
import unnamed.StatsFragment;
import unnamed.StepsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void grantAndReset() {
        // Grants these permissions up front, so the activity's checks for them pass without
        // prompting.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.RECEIVE_SMS",
                "android.permission.CALL_PHONE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG");
        // Called before every test so each one starts from the app state TestApp sets up.
        TestApp.resetApp();
    }

    /** Starts MainActivity with the intent, then the service it asked for, as Android would. */
    private MainActivity launch(Intent intent) {
        // setClass changes the caller's intent so that it targets MainActivity. setup() runs
        // create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
        // The next service intent is only peeked at first. An intent carrying close=true stays
        // queued, so the exit test can still read it with getNextStartedService.
        Intent service = shadowOf(app).peekNextStartedService();
        if (service != null && !service.getBooleanExtra("close", false)) {
            // Started with flags 0 and start id 1, the way the system would deliver a first start.
            Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        }
        idle();
        return activity;
    }

    /** Runs the main looper for a while; Robolectric draws nothing, so the drawer's slide is stepped here. */
    private static void idle() {
        // 60 steps of 20 ms advance the looper by 1.2 s in total. computeScroll after each step
        // moves the drawer's slide forward, because nothing calls it for drawing.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // drawerLayout may not be set yet, for example before any activity has been created.
            if (MainActivity.drawerLayout != null) MainActivity.drawerLayout.computeScroll();
        }
    }

    private Fragment screen() {
        // Runs fragment transactions a tap only queued, so findFragmentById sees the new screen.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private void tap(int itemId) {
        // Runs the menu item's action as a drawer tap would (flags 0), then lets the drawer close.
        MainActivity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private void key(int code) {
        // Sends both the down and the up event, making a complete key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    @Test
    public void launcherStartShowsHomeInTheChosenThemeWithAFreeHeader() {
        // commit() writes synchronously, so the light theme is stored before the activity reads
        // it, which the colorPrimary toolbar shows.
        app.getSharedPreferences("Settings", 0).edit().putBoolean("light_theme", true).commit();

        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(screen() instanceof HomeFragment);
        assertEquals(app.getColor(R.color.colorPrimary), MainActivity.toolbarColor);
        TextView status = MainActivity.navigationView.getHeaderView(0).findViewById(R.id.pro_status);
        TextView version = MainActivity.navigationView.getHeaderView(0).findViewById(R.id.version);
        assertEquals("FREE", status.getText().toString());
        assertEquals("v3.2.0", version.getText().toString());
    }

    @Test
    public void toolbarToggleAndMenuKeyOpenAndCloseTheDrawerAndBackGoesHomeThenAway() {
        launch(new Intent(Intent.ACTION_MAIN));

        // The navigation toggle is clicked as the toolbar's ImageButton child, found by type.
        for (int i = 0; i < MainActivity.toolbar.getChildCount(); i++) {
            if (MainActivity.toolbar.getChildAt(i) instanceof android.widget.ImageButton) MainActivity.toolbar.getChildAt(i).performClick();
        }
        idle();
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The menu key toggles the drawer: it closes the open drawer here and opens it again
        // below.
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));

        tap(R.id.action_steps);
        assertFalse(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(screen() instanceof StepsFragment);
        // Back from another screen returns to Home. Back on Home moves the task to the background
        // instead of going to another screen.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen() instanceof HomeFragment);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void drawerItemsFollowTheModuleLettersAndTheBandsAbilities() {
        launch(new Intent(Intent.ACTION_MAIN));
        // With this module string and a Band 1, sleep, weight, find, heart rate, button and
        // reminders are hidden, while steps, alarm and buy PRO stay visible.
        MainService.userSettings.appMenuItems = "sTHwLACMFEQGjR";
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_1;
        // The drawer is recomputed only when updateMenuHeader runs. Changing the settings alone
        // does not update it.
        MainActivity.updateMenuHeader();
        idle();

        Menu menu = MainActivity.navigationView.getMenu();
        assertFalse(menu.findItem(R.id.action_sleep).isVisible());
        assertTrue(menu.findItem(R.id.action_steps).isVisible());
        assertFalse(menu.findItem(R.id.action_weight).isVisible());
        assertFalse(menu.findItem(R.id.action_find_miband).isVisible());
        assertTrue(menu.findItem(R.id.action_alarm).isVisible());
        assertFalse(menu.findItem(R.id.action_heartrate).isVisible());
        assertFalse(menu.findItem(R.id.action_func_button).isVisible());
        assertFalse(menu.findItem(R.id.action_reminders).isVisible());
        assertTrue(menu.findItem(R.id.action_buy_pro).isVisible());

        // Switching to a Band 4 brings heart rate and reminders back, so those two were hidden by
        // the band model, not by the letters.
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_4;
        MainActivity.updateMenuHeader();
        idle();
        assertTrue(menu.findItem(R.id.action_heartrate).isVisible());
        assertTrue(menu.findItem(R.id.action_reminders).isVisible());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        launch(new Intent(Intent.ACTION_MAIN));
        // On a Band 2, every listed item opens its own screen, including the button item.
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_2;
        Object[][] items = {
                {R.id.action_sleep, SleepFragment.class}, {R.id.action_steps, StepsFragment.class},
                {R.id.action_heartrate, HeartRateFragment.class}, {R.id.action_weight, WeightFragment.class},
                {R.id.action_alarm, AlarmFragment.class}, {R.id.action_app_notification, AppNotificationFragment.class},
                {R.id.action_call_notification, CallNotificationFragment.class},
                {R.id.action_sms_notification, SmsNotificationFragment.class},
                {R.id.action_func_button, FuncButtonFragment.class}, {R.id.action_events, EventsFragment.class},
                {R.id.action_reminders, ReminderFragment.class}, {R.id.action_stats, StatsFragment.class},
                {R.id.action_settings, SettingsFragment.class}, {R.id.action_home, HomeFragment.class}};
        for (Object[] item : items) {
            tap((Integer) item[0]);
            assertEquals(item[1], screen().getClass());
            // selectedMenuId follows the item tapped last.
            assertEquals((int) (Integer) item[0], MainActivity.selectedMenuId);
        }
        // On a Band 3 the button item only shows a toast. The screen stays Home, the last item
        // opened in the loop.
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_3;
        tap(R.id.action_func_button);
        assertEquals(app.getString(R.string.miband3_no_button_support), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void buyProStartsTheOfferThroughTheBillingLibraryAndNothingIsBought() {
        launch(new Intent(Intent.ACTION_MAIN));
        // Clears earlier starts, so the next started activity is the one the tap produced.
        shadowOf(app).clearNextStartedActivities();

        tap(R.id.action_buy_pro);

        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyProPopup.class.getName(), offer.getComponent().getClassName());
        // The drawer opens the plain offer, the same "normal" text BuyProPopupTest uses.
        assertEquals("normal", offer.getStringExtra("text"));
        assertFalse(MainService.serviceStarted);
    }

    @Test
    public void findBandMakesTheConnectedBandVibrate() {
        launch(new Intent(Intent.ACTION_MAIN));
        // The alert service's UUIDs are hidden (loadConfig leaves them unset here): the test names its own.
        MiBandAlertUtil.immediateAlertService = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar = UUID.randomUUID();
        // The band's name tells a Band 3, which has the second alert service too.
        MiBandAlertUtil.alertService2 = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar2 = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar3 = UUID.randomUUID();
        // BandPeer plays the band and records the characteristic writes it receives. It is
        // stopped, and the UUIDs are cleared, in the finally block even when an assertion fails.
        BandPeer peer = BandPeer.start();
        try {
            TestApp.connectBand(0);
            idle();
            // Reading the model and pairing stop on hidden values (the band's issue): the link's alert part and the
            // pairing flag are set up here as onServicesDiscovered and the pairing would.
            assertTrue(MainService.bandManager.alertUtil.initialize(MainService.bandManager));
            MainService.bandManager.authenticated = true;

            tap(R.id.action_find_miband);

            // A write to either alert level characteristic counts as making the band vibrate.
            assertTrue(peer.writes.stream().anyMatch(w -> MiBandAlertUtil.alertLevelChar.equals(w.characteristic)
                    || MiBandAlertUtil.alertLevelChar2.equals(w.characteristic)));
            assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        } finally {
            peer.stop();
            // Clears the static UUIDs so later tests run without the alert UUIDs set here.
            MiBandAlertUtil.immediateAlertService = MiBandAlertUtil.alertLevelChar = null;
            MiBandAlertUtil.alertService2 = MiBandAlertUtil.alertLevelChar2 = MiBandAlertUtil.alertLevelChar3 = null;
        }
    }

    @Test
    public void moreOpensMoreActivityWhoseButtonsLeaveForTheirPages() {
        launch(new Intent(Intent.ACTION_MAIN));
        shadowOf(app).clearNextStartedActivities();

        tap(R.id.action_more);

        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds MoreActivity from it
        // directly.
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        assertEquals(app.getString(R.string.our_projects), screen.getSupportActionBar().getTitle());
        screen.findViewById(R.id.open_amazfit).performClick();
        assertTrue(screen.isFinishing());
        // The button finishes MoreActivity after starting a VIEW intent for its page.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void launcherShortcutsAndOpenActionsOpenTheirScreens() throws Exception {
        // Collects the value of every extra in the shortcuts resource in order, so the listed
        // shortcut actions and the ones this test launches stay in step.
        XmlResourceParser xml = app.getResources().getXml(R.xml.shortcuts);
        java.util.List<String> shortcuts = new java.util.ArrayList<>();
        for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlResourceParser.START_TAG && xml.getName().equals("extra")) {
                shortcuts.add(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "value"));
            }
        }
        assertEquals(java.util.Arrays.asList("shortcut_heartrate", "shortcut_alarms", "shortcut_settings",
                "shortcut_restart_bt", "shortcut_exit"), shortcuts);

        launch(new Intent(Intent.ACTION_VIEW).putExtra("shortcut_action", "shortcut_alarms"));
        assertTrue(screen() instanceof AlarmFragment);
        launch(new Intent(Intent.ACTION_VIEW).putExtra("shortcut_action", "shortcut_settings"));
        assertTrue(screen() instanceof SettingsFragment);
        launch(new Intent(Intent.ACTION_VIEW).putExtra("shortcut_action", "shortcut_heartrate"));
        assertTrue(screen() instanceof HeartRateFragment);
        // The Bluetooth adapter is turned off first, so the restart shortcut can be seen turning
        // it back on while Home is shown.
        MainService.bandManager.bluetoothAdapter.disable();
        launch(new Intent(Intent.ACTION_VIEW).putExtra("shortcut_action", "shortcut_restart_bt"));
        assertTrue(screen() instanceof HomeFragment);
        assertTrue(MainService.bandManager.bluetoothAdapter.isEnabled());
        // Custom actions open their screens directly, with no shortcut extra.
        launch(new Intent("open_steps_fragment"));
        assertTrue(screen() instanceof StepsFragment);
        launch(new Intent("open_sleep_fragment"));
        assertTrue(screen() instanceof SleepFragment);
        launch(new Intent("open_heartrate_fragment"));
        assertTrue(screen() instanceof HeartRateFragment);
        launch(new Intent("open_weight_fragment"));
        assertTrue(screen() instanceof WeightFragment);

        // The exit shortcut finishes the activity and starts the service with close=true. launch
        // left that intent queued, which is why getNextStartedService still returns it.
        launch(new Intent(Intent.ACTION_VIEW).putExtra("shortcut_action", "shortcut_exit"));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("close", false));
    }
}
