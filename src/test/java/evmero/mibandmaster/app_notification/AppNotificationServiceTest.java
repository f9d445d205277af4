/*
 * Walks the app-notification feature through its screens under Robolectric. NotificationsApp
 * starts MainActivity and connects a BandPeer, and each later screen is built by hand from the
 * intent the previous one recorded on its shadow. One test creates an all-apps rule through the
 * chooser and editor, then feeds StatusBarNotifications to AppNotificationService and reads the
 * outcome from AlarmType.history. The other test exercises the settings entry that checks listener
 * access. Alerts written to the peer are read back as strings through NotificationsApp.alerts.
 */
package evmero.mibandmaster.app_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.NotificationsApp;
import evmero.mibandmaster.R;
import evmero.mibandmaster.stubs.BandPeer;
import evmero.mibandmaster.view.PreferenceHostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlarmIcon;
import unnamed.AlarmType;
import unnamed.AppNotificationDb;
import unnamed.AppNotificationFragment;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationServiceTest {
    /**
     * Builds the StatusBarNotification that onNotificationPosted receives: fixed title and text,
     * the given package and id, and the test process's uid and user.
     */
    private static StatusBarNotification posted(String pkg, int id) {
        Notification n = new Notification.Builder(NotificationsApp.app, "x").setContentTitle("Ann").setContentText("Hi").build();
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), 0);
    }

    /**
     * The newest history entry sits at index 0, so this returns the record for the most recently
     * posted notification.
     */
    private static AlarmIcon latest() {
        return AlarmType.history.get(0);
    }

    @Test
    public void aNewAllAppsRuleIsListedChecksOnTheBandAndPostedNotificationsAreRecorded() {
        MainActivity main = NotificationsApp.start();
        BandPeer peer = NotificationsApp.connect();
        try {
            // Selecting the menu item shows the rule list fragment; idle lets the fragment
            // transaction run before add_button is looked up.
            MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_app_notification, 0);
            NotificationsApp.idle();
            main.findViewById(R.id.add_button).performClick();
            // The chooser is built from the intent that add_button started. Position 0 is the
            // all-apps entry, as the new_package extra checked below shows.
            AppChooseActivity chooser = Robolectric.buildActivity(AppChooseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView apps = chooser.findViewById(R.id.apps_list);
            apps.performItemClick(null, 0, 0);
            Intent edit = shadowOf(chooser).getNextStartedActivity();
            assertEquals("all_apps", edit.getStringExtra("new_package"));

            AppNotificationEditActivity screen = Robolectric.buildActivity(AppNotificationEditActivity.class, edit).setup().get();
            // Opening the editor already stores the rule, so the list holds one entry before
            // anything is confirmed.
            assertEquals(1, AppNotificationDb.getList().size());
            // The colour and icon dialogs show their choices; a tapped swatch is stored on OK.
            AlertDialog colour = PreferenceHostTest.openDialog(screen, "color");
            colour.findViewById(R.id.color2).performClick();
            colour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            NotificationsApp.idle();
            // 0x00FF00 is the value stored for the color2 swatch once OK is pressed.
            assertEquals(0x00FF00, AppNotificationDb.getList().get(0).color);
            // A swatch tapped and then cancelled is not stored by a later OK.
            colour = PreferenceHostTest.openDialog(screen, "color");
            colour.findViewById(R.id.color3).performClick();
            colour.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            NotificationsApp.idle();
            // OK on a freshly opened dialog must keep the stored colour. The color3 tap belonged
            // to the dialog that was cancelled.
            PreferenceHostTest.openDialog(screen, "color").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            NotificationsApp.idle();
            assertEquals(0x00FF00, AppNotificationDb.getList().get(0).color);
            assertNotNull(PreferenceHostTest.openDialog(screen, "notification_icon").findViewById(R.id.band_icon_1));
            // The check action sends a test alert for the rule to the band; the first alert is
            // inspected next.
            shadowOf(screen).clickMenuItem(R.id.toolbar_action_check);
            NotificationsApp.idle();
            // The default type is a vibration: 500 ms.
            assertTrue(NotificationsApp.alerts(peer).get(0).contains("f401"));

            // refresh reloads the fragment's static list from the database, giving one row
            // labelled with the all_apps string.
            AppNotificationFragment.refresh();
            ListView list = AppNotificationFragment.listView;
            assertEquals(1, list.getAdapter().getCount());
            TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.label);
            assertEquals(NotificationsApp.app.getString(R.string.all_apps), name.getText().toString());

            // The free version checks count - 218 rules (BandController and the offsets, kept as they are): none.
            AppNotificationService listener = Robolectric.buildService(AppNotificationService.class).create().get();
            // The posted notification is recorded under its package with state 1, while the peer's
            // alert list still holds one entry.
            listener.onNotificationPosted(posted("com.example.chat", 7));
            NotificationsApp.idle();
            assertEquals("com.example.chat", latest().packageName);
            assertEquals(1, latest().state);
            assertEquals(1, NotificationsApp.alerts(peer).size());

            // The notification-bar button turns forwarding off: the next one is recorded as ignored.
            Robolectric.buildService(MainService.class, new Intent(MainService.button2Action)).create().startCommand(0, 2);
            listener.onNotificationPosted(posted("com.example.chat", 8));
            // No idle runs between the post and this check, so the ignored record must be written
            // synchronously inside onNotificationPosted.
            assertEquals(3, latest().state);
            assertTrue(latest().ignoreReason.contains(NotificationsApp.app.getString(R.string.notifications_disabled)));
        } finally {
            // Disconnecting in finally releases the peer even when an assertion fails.
            NotificationsApp.disconnect(peer);
        }
    }

    @Test
    public void checkNotificationServiceAsksForAccessThenRepairsAListenerThatMissedTheCheck() {
        NotificationsApp.start();
        AppNotificationSettingsActivity settings = Robolectric.buildActivity(AppNotificationSettingsActivity.class).setup().get();
        Preference check = settings.getPreferenceScreen().findPreference("check_notification_service");

        // Without listener access, the check opens the system listener settings screen and shows
        // the notification_no_access toast.
        check.performClick();
        NotificationsApp.idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(NotificationsApp.app.getString(R.string.notification_no_access), ShadowToast.getTextOfLatestToast());

        // Writing this package's component into enabled_notification_listeners grants access, so
        // the second click takes the other branch.
        Settings.Secure.putString(NotificationsApp.app.getContentResolver(), "enabled_notification_listeners",
                NotificationsApp.app.getPackageName() + "/" + AppNotificationService.class.getName());
        check.performClick();
        // With access granted, the check posts a notification under NOTIFICATION_ID. No listener
        // instance exists in this test, so after NotificationsApp.idle(2) the toast reports
        // notification_service_fail.
        assertNotNull(shadowOf(NotificationsApp.app.getSystemService(android.app.NotificationManager.class)).getNotification(AppNotificationService.NOTIFICATION_ID));
        NotificationsApp.idle(2);
        assertEquals(NotificationsApp.app.getString(R.string.notification_service_fail), ShadowToast.getTextOfLatestToast());
    }
}
