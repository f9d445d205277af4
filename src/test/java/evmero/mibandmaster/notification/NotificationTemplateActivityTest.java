/*
 * Checks the notification template editor opened from a rule. Buttons add elements whose values
 * are set in NotificationElementEditActivity, and a long click removes one. The check action then
 * sends the template to the peer, and closing the template screen leaves it saved on the all-apps
 * rule in AppNotificationDb. The current template is read from the static
 * NotificationTemplateActivity.template at each step.
 */
package evmero.mibandmaster.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.preference.EditTextPreference;

import evmero.mibandmaster.NotificationsApp;
import evmero.mibandmaster.R;
import evmero.mibandmaster.app_notification.AppNotificationEditActivity;
import evmero.mibandmaster.stubs.BandPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppNotificationDb;

@RunWith(RobolectricTestRunner.class)
public class NotificationTemplateActivityTest {
    /**
     * The screens here are started through the application, so each next intent is read from the
     * application's shadow.
     */
    private static Intent next() {
        return shadowOf(NotificationsApp.app).getNextStartedActivity();
    }

    /** Opens the element editor the template screen asked for, lets it run and closes it. */
    private static void editElement(String key, String value) {
        ActivityController<NotificationElementEditActivity> c = Robolectric.buildActivity(NotificationElementEditActivity.class, next()).setup();
        // With a null key no preference is changed and the element keeps its default; for action_c
        // this yields D(1000) below.
        if (key != null) ((EditTextPreference) c.get().getPreferenceScreen().findPreference(key)).setText(value);
        c.pause().stop().destroy();
    }

    @Test
    public void anEditedTemplateIsCheckedOnTheBandAndSavedByTheRuleThatOpenedIt() throws Exception {
        NotificationsApp.start();
        BandPeer peer = NotificationsApp.connect();
        try {
            AppNotificationEditActivity rule = Robolectric.buildActivity(AppNotificationEditActivity.class,
                    new Intent().putExtra("new_package", "all_apps")).setup().get();
            rule.getPreferenceScreen().findPreference("set_template").performClick();
            ActivityController<NotificationTemplateActivity> tmpl = Robolectric.buildActivity(NotificationTemplateActivity.class, next()).setup();

            // action_b adds the element set to 300 and action_c the default one, together giving
            // V(300)D(1000).
            tmpl.get().findViewById(R.id.action_b).performClick();
            editElement("vibration", "300");
            tmpl.get().findViewById(R.id.action_c).performClick();
            editElement(null, null);
            assertEquals("V(300)D(1000)", NotificationTemplateActivity.template);

            ListView list = tmpl.get().findViewById(R.id.list);
            // The list is measured and laid out by hand at 480×800 so its row views exist;
            // getChildAt only returns rows that have been created.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            // Long-clicking the second row removes D(1000), leaving one element.
            list.getChildAt(1).performLongClick();
            assertEquals("V(300)", NotificationTemplateActivity.template);
            assertEquals(1, list.getAdapter().getCount());

            shadowOf(tmpl.get()).clickMenuItem(R.id.toolbar_action_check);
            // The alert is written off the main thread, so this waits up to 50 rounds of 20 ms,
            // idling each time.
            for (int i = 0; i < 50 && NotificationsApp.alerts(peer).isEmpty(); i++) {
                Thread.sleep(20);
                NotificationsApp.idle();
            }
            assertTrue(NotificationsApp.alerts(peer).get(0).endsWith("2c01000001"));

            // Only after the template screen closes does the rule's stored template hold V(300).
            tmpl.pause().stop().destroy();
            assertEquals("V(300)", AppNotificationDb.getList().get(0).notificationTemplate);
        } finally {
            NotificationsApp.disconnect(peer);
        }
    }
}
