/*
 * Follows one call-notification rule through its whole life. From the call menu entry, add_button
 * starts CallChooseContactActivity, and picking position 1 starts the editor with the
 * only_contacts extra. The editor's check action sends a test alert to the connected peer, and its
 * delete action removes the rule from CallNotificationDb and from the fragment's list. Each screen
 * is built from the intent the previous step recorded.
 */
package evmero.mibandmaster.call_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.NotificationsApp;
import evmero.mibandmaster.R;
import evmero.mibandmaster.stubs.BandPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CallNotificationDb;
import unnamed.CallNotificationFragment;

@RunWith(RobolectricTestRunner.class)
public class CallNotificationEditActivityTest {
    @Test
    public void onlyContactsRuleIsChosenListedCheckedAndDeleted() {
        MainActivity main = NotificationsApp.start();
        BandPeer peer = NotificationsApp.connect();
        try {
            MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_call_notification, 0);
            NotificationsApp.idle();
            main.findViewById(R.id.add_button).performClick();
            CallChooseContactActivity chooser = Robolectric.buildActivity(CallChooseContactActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ListView contacts = chooser.findViewById(R.id.contacts_list);
            // Position 1, not 0, is the only-contacts entry here, as the new_contact extra
            // asserts.
            contacts.performItemClick(null, 1, 1);
            Intent edit = shadowOf(NotificationsApp.app).getNextStartedActivity();
            assertEquals(CallNotificationEditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals("only_contacts", edit.getStringExtra("new_contact"));

            CallNotificationEditActivity screen = Robolectric.buildActivity(CallNotificationEditActivity.class, edit).setup().get();
            // For a new only-contacts rule, the toolbar title is the only_contacts string itself.
            assertEquals(NotificationsApp.app.getString(R.string.only_contacts), screen.getSupportActionBar().getTitle());
            shadowOf(screen).clickMenuItem(R.id.toolbar_action_check);
            NotificationsApp.idle();
            // As with the app rule's default, the first alert carries "f401".
            assertTrue(NotificationsApp.alerts(peer).get(0).contains("f401"));

            ListView list = CallNotificationFragment.listView;
            // updateListView reloads the static list so the row for the new rule can be built and
            // its label read.
            CallNotificationFragment.updateListView();
            TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.label);
            assertEquals(NotificationsApp.app.getString(R.string.only_contacts), name.getText().toString());

            shadowOf(screen).clickMenuItem(R.id.toolbar_action_delete);
            // Deleting from the editor empties both the database and the fragment's adapter with
            // no idle in between.
            assertEquals(0, CallNotificationDb.getList().size());
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            NotificationsApp.disconnect(peer);
        }
    }
}
