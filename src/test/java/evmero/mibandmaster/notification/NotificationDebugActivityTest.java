/*
 * Checks the notification history screen. It is opened from the app-notification fragment's
 * history action, and a notification then posted to AppNotificationService must appear in its
 * static listView without reopening the screen. Tapping that row opens NotificationDebugInfoPopup,
 * whose text names the notification's package.
 */
package evmero.mibandmaster.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.NotificationsApp;
import evmero.mibandmaster.R;
import evmero.mibandmaster.app_notification.AppNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NotificationDebugActivityTest {
    @Test
    public void theHistoryFromTheAppListShowsNotificationsAsTheyComeAndTheirDetails() {
        MainActivity main = NotificationsApp.start();
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_app_notification, 0);
        NotificationsApp.idle();
        // A RoboMenuItem with the history id is handed to the fragment shown in content_main; that
        // fragment starts the history screen.
        main.getSupportFragmentManager().findFragmentById(R.id.content_main).onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_history));
        Intent history = shadowOf(main).getNextStartedActivity();
        // The history screen is set up before the notification arrives, so its list must update
        // while it is open.
        Robolectric.buildActivity(NotificationDebugActivity.class, history).setup();

        Notification n = new Notification.Builder(NotificationsApp.app, "x").setContentTitle("Ann").build();
        Robolectric.buildService(AppNotificationService.class).create().get().onNotificationPosted(
                new StatusBarNotification("com.example.chat", "com.example.chat", 3, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), 0));
        // idle lets the list update before its adapter count is checked.
        NotificationsApp.idle();
        assertEquals(1, NotificationDebugActivity.listView.getAdapter().getCount());

        // The row view built by the adapter is clicked directly. The details intent it starts is
        // read from the application's shadow.
        NotificationDebugActivity.listView.getAdapter().getView(0, null, NotificationDebugActivity.listView).performClick();
        Intent details = shadowOf(NotificationsApp.app).getNextStartedActivity();
        NotificationDebugInfoPopup popup = Robolectric.buildActivity(NotificationDebugInfoPopup.class, details).setup().get();
        assertTrue(((TextView) popup.findViewById(R.id.info_text)).getText().toString().contains("package: com.example.chat"));
    }
}
