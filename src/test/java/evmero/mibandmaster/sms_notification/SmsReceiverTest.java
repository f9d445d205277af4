/*
 * Builds an SMS rule through the app's screens from the first contact row, then broadcasts an
 * incoming SMS and checks that it lands in the alarm history while the connected band peer gets no
 * alert. NotificationsApp starts the main activity and links a band peer; the finally block
 * unlinks it even when an assertion fails.
 */
package evmero.mibandmaster.sms_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.widget.ListView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.NotificationsApp;
import evmero.mibandmaster.R;
import evmero.mibandmaster.call_notification.CallChooseContactActivity;
import evmero.mibandmaster.stubs.BandPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AlarmType;
import unnamed.NotificationStorage;
import unnamed.SmsNotificationFragment;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    /** An SMS-DELIVER from +15551234567 saying "Hi", as the radio hands it over. */
    private static Intent sms() {
        // Hex text of a raw SMS PDU; it is only turned into bytes here, not parsed.
        String hex = "0004" + "0B915155214365F7" + "0000" + "21010121000000" + "02C834";
        byte[] pdu = new byte[hex.length() / 2];
        // Each pair of hex digits becomes one byte, so the array is half the string's length.
        for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // An SMS_RECEIVED_ACTION intent with a pdus array of byte arrays and a format extra is the
        // shape the platform's SMS intents use.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu})
                .putExtra("format", "3gpp");
    }

    @Test
    public void anAllContactsRuleMadeFromTheListMeetsTheRuleLimitOfAnIncomingSms() {
        MainActivity main = NotificationsApp.start();
        NotificationStorage.dirty = true;
        BandPeer peer = NotificationsApp.connect();
        try {
            MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_sms_notification, 0);
            NotificationsApp.idle();
            main.findViewById(R.id.add_button).performClick();
            CallChooseContactActivity chooser = Robolectric.buildActivity(CallChooseContactActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ((ListView) chooser.findViewById(R.id.contacts_list)).performItemClick(null, 0, 0);
            Intent edit = shadowOf(NotificationsApp.app).getNextStartedActivity();
            assertEquals(SmsNotificationEditActivity.class.getName(), edit.getComponent().getClassName());
            ActivityController<SmsNotificationEditActivity> screen = Robolectric.buildActivity(SmsNotificationEditActivity.class, edit).setup();
            assertEquals(NotificationsApp.app.getString(R.string.all_contacts), screen.get().getSupportActionBar().getTitle());
            // The edit screen goes through pause, stop and destroy before the rule list is
            // counted; one rule is expected.
            screen.pause().stop().destroy();
            assertEquals(1, SmsNotificationFragment.listView.getAdapter().getCount());

            NotificationsApp.app.sendBroadcast(sms());
            NotificationsApp.idle();
            // The newest history entry carries the sender as header and the message text as
            // content.
            assertEquals("+15551234567", AlarmType.history.get(0).header);
            assertEquals("Hi", AlarmType.history.get(0).content);
            // the rules scanned are limited as the call rules are (BandController/BillingHelper), so none is reached
            assertTrue(NotificationsApp.alerts(peer).isEmpty());
        } finally {
            NotificationsApp.disconnect(peer);
        }
    }
}
