/*
 * Drives the events screen through its add flow, then sends step, battery and band-connected
 * broadcasts and checks that each saved rule puts one alert on the queue from AlarmsTestBase.
 * addRule goes through three screens in order: the add button, the event chooser and the edit
 * screen. It ends the editor's lifecycle and idles before the rule is read. battery sends the
 * system battery intent on a 0 to 100 scale.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ListView;

import androidx.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import evmero.mibandmaster.R;
import evmero.mibandmaster.event_notification.ChooseEventActivity;
import evmero.mibandmaster.event_notification.EventNotificationEditActivity;

@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest extends AlarmsTestBase {

    /**
     * event is the chooser list position to click, and a null paramN leaves param_n unset. The
     * first getNextStartedActivity drops the chooser launch, because the chooser is built without
     * it. The second returns the intent the chooser started, and that intent builds the editor.
     */
    void addRule(int event, String paramN) {
        activity.findViewById(R.id.add_button).performClick();
        shadowOf(app).getNextStartedActivity();
        ChooseEventActivity choose = Robolectric.setupActivity(ChooseEventActivity.class);
        shadowOf((ListView) choose.findViewById(R.id.list)).performItemClick(event);
        ActivityController<EventNotificationEditActivity> c = Robolectric.buildActivity(EventNotificationEditActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        if (paramN != null) ((EditTextPreference) c.get().getPreferenceScreen().findPreference("param_n")).setText(paramN);
        // The rule is counted only after the editor has been paused, stopped and destroyed and the
        // loopers have been idled.
        c.pause().stop().destroy();
        idle();
    }

    void battery(int level) {
        // EXTRA_SCALE of 100 makes level a direct percentage, so 30 and 15 mean 30% and 15%.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    @Test
    public void rulesAreAddedFromTheListAndTheirEventsQueueAlerts() {
        // These readings are static and carry over between tests, so both are set to -1 before any
        // broadcast.
        Broadcaster.lastBatteryLevel = Broadcaster.lastSteps = -1;
        drawer(R.id.action_events);
        // List positions 3, 0 and 1 add three rules. The first stored row keeps paramN 1000.
        addRule(3, "1000");
        addRule(0, "20");
        addRule(1, null);
        assertEquals(3, EventsFragment.eventList.getAdapter().getCount());
        assertEquals(1000, NotificationDatabase.getList().get(0).paramN);

        // Going from 900 to 1200 steps passes the 1000 threshold once, so exactly one alert is
        // queued.
        Broadcaster.broadcastSteps(900);
        Broadcaster.broadcastSteps(1200);
        assertEquals(1, queue.added.size());
        // Battery at 30% and then 15% adds one more alert, which matches the rule whose threshold
        // is 20.
        battery(30);
        battery(15);
        assertEquals(2, queue.added.size());
        // The band-connected broadcast queues the third alert, and its packageName is "event".
        Broadcaster.broadcastBandConnected();
        assertEquals(3, queue.added.size());
        assertEquals("event", queue.added.get(2).packageName);
    }
}
