package unnamed;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

/**
 * Sends the event notification rules (NotificationDatabase) to the band when their event happens.
 * The event types are the indices of R.array.events_array.
 */
public class Broadcaster {
    // Phone battery at or below paramN percent.
    public static int TYPE_BATTERY_LOW = 0;
    // Band connected and authorised; paramN does not apply.
    public static int TYPE_BAND_CONNECTED = 1;
    // Phone battery full; paramN does not apply.
    public static int TYPE_BATTERY_FULL = 2;
    // Steps of the day reached paramN.
    public static int TYPE_STEPS = 3;

    // The last values seen, -1 until the first one. An event fires when its threshold is crossed.
    public static int lastBatteryLevel = -1;
    public static int lastSteps = -1;

    /**
     * Phone battery level in percent, from the battery broadcast.
     */
    public static void broadcastBattery(int phoneBatteryLevel) {
        int previous = lastBatteryLevel;
        lastBatteryLevel = phoneBatteryLevel;
        if (previous == -1 || previous == phoneBatteryLevel)
            return;

        ArrayList<EventNotificationInfo> list = NotificationDatabase.getList();
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            EventNotificationInfo info = list.get(i);
            if (info.eventType == TYPE_BATTERY_LOW && previous > info.paramN && phoneBatteryLevel <= info.paramN)
                queue(info);
            else if (info.eventType == TYPE_BATTERY_FULL && previous < 100 && phoneBatteryLevel == 100)
                queue(info);
        }
        flush();
    }

    /**
     * The band has connected and authorised.
     */
    public static void broadcastBandConnected() {
        sendType(TYPE_BAND_CONNECTED);
    }

    /**
     * Steps of the day, from the realtime steps notification.
     */
    public static void broadcastSteps(int steps) {
        int previous = lastSteps;
        lastSteps = steps;
        if (previous == -1 || previous == steps)
            return;

        ArrayList<EventNotificationInfo> list = NotificationDatabase.getList();
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            EventNotificationInfo info = list.get(i);
            if (info.eventType == TYPE_STEPS && previous < info.paramN && steps >= info.paramN)
                queue(info);
        }
        flush();
    }

    public static void sendType(int eventType) {
        ArrayList<EventNotificationInfo> list = NotificationDatabase.getList();
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).eventType == eventType)
                queue(list.get(i));
        flush();
    }

    /**
     * Queues one rule's alert, if it was made for the current band version and the phone state
     * filters let it through.
     */
    public static void queue(EventNotificationInfo info) {
        if (MainService.alarm == null || MainService.userSettings == null)
            return;
        if (info.bandVersion != MainService.userSettings.mibandVersion)
            return;

        AlarmEntry entry = new AlarmEntry(AlarmType.SOURCE_EVENT, null, info.useCustomIcon, info.icon, info.icon2,
                info.iconSwapDelay, info.vibrationTime, info.vibrationDelay, info.vibrationCount, info.color,
                info.userText, info.textType, Constants.DEFAULT_TEXT_PIECES, info.template, info.notificationType,
                info.notificationDelay, info.repeatCount, info.repeatDelay, "event", "", "", info.screenOn,
                info.silentMode, info.vibrateMode, info.normalMode, info.translit, Constants.DEFAULT_UPPER_CASE,
                "Event");
        if (AlarmType.getIgnoreReason(entry).equals("false"))
            MainService.alarm.add(entry);
    }

    public static void flush() {
        if (MainService.alarm != null)
            MainService.alarm.process();
    }
}
