/*
 * Keeps alarms, reminders and timers in step across the local AlarmDatabase, the band and the
 * Android alarm that wakes RemindReceiver. Mode 4 alarms live on the band and go through
 * writeAlarm, which writes on a background thread guarded by the static isWriting flag and sets
 * pendingWrite when a write cannot happen. Other modes are saved locally, and scheduleNextAlarm
 * picks the soonest trigger among them. The next-time calculators share daysUntilNextWeekday,
 * whose weekday mask uses bit 0 for Monday through bit 6 for Sunday. writeAlarm and refreshUi post
 * list refreshes to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.alarm.RemindReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmUtil
{
    //是否正在向手环写入
    public static volatile boolean isWriting;

    //设置下一个排程
    public AlarmUtil(){
        // Building an instance schedules at once, so constructing one cancels and replaces the
        // pending RemindReceiver trigger.
        scheduleNextAlarm();
    }

    //计算从指定的星期几起到下一个启用日的天数（掩码为 0 时返回 0；第 0-6 位都未设置时返回 7）
    public static int daysUntilNextWeekday(int currentDay, byte daysMask)
    {
        // A zero mask marks a one-off alarm, so no day shift is applied.
        if(daysMask == 0) return 0;
        // Calendar numbers Sunday 1 through Saturday 7. Adding 5 modulo 7 maps that to 0 for
        // Monday up to 6 for Sunday, matching the mask's bit order. Example: Wednesday is 4,
        // giving start 2.
        int start = (currentDay + 5) % 7;
        int offset = 0;
        // Tests today's bit first, then each following day, wrapping after Sunday. Example: from
        // Wednesday (start 2) with only bit 4 (Friday) set, bits 2 and 3 fail and offset stops at
        // 2. Each tested bit is below 7, so the AND with the sign-extended byte is never negative.
        while(offset < 7 && ((1 << (start + offset) % 7) & daysMask) <= 0)
        {
            offset++;
        }
        return offset;
    }

    /**
     * 切换闹钟开启/关闭
     * @param alarm 包含有关闹钟的所有必要信息的对象
     * @param enableAlarm 切换
     */
    static public void setEnabled(final AlarmInfo alarm, boolean enableAlarm)
    {
        // Mode 4 alarms are stored on the band, so toggling one needs a band write. Every other
        // mode is handled only by phone-side scheduling.
        if(alarm.mode == 4)
        {
            alarm.enabled = enableAlarm ? 1 : 0;

            // Without a connection, the change is saved locally with pendingWrite set, and the
            // error toast is posted to the main looper 2 seconds later.
            if(MainService.bandManager.checkConnection())
            {
                // writeAlarm saves the alarm on every path it takes, so no save is needed here.
                writeAlarm(alarm, false, null);
            }
            else
            {
                alarm.pendingWrite = 1;
                AlarmDatabase.save(alarm);

                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            AppUtils.showToast(MainService.appContext, R.string.alarm_error_of_write, Toast.LENGTH_SHORT);
                        }
                    },
                    2000);

                AlarmFragment.refreshList();
            }
        }
        else
        {
            alarm.enabled = enableAlarm ? 1 : 0;

            // 计时器的开始时间
            if(enableAlarm && alarm.mode == 5)
            {
                // The start is kept in whole seconds. timerEndTime later multiplies it by 1000 and
                // adds the duration to get the trigger time.
                alarm.timerStart = (int)(System.currentTimeMillis() / 1000);
            }

            // Saved before rescheduling, because scheduleNextAlarm chooses from the alarms
            // returned by AlarmDatabase.getAll.
            AlarmDatabase.save(alarm);

            MainService.alarmUtil.showStatusToast(alarm);

            // Rescheduling after every phone-side toggle keeps the single pending RemindReceiver
            // trigger on the soonest enabled alarm.
            MainService.alarmUtil.scheduleNextAlarm();
        }
    }

    //如果闹钟已过期，则将其禁用
    static public void disableIfExpired(AlarmInfo alarm)
    {
        Calendar calendar = Calendar.getInstance();
        // expireTime is written in seconds by writeAlarm for one-off band alarms, so now is
        // compared in seconds too. An expireTime of 0 means no expiry and never matches.
        int nowInSeconds = (int) (calendar.getTimeInMillis() / 1000);

        if(alarm.expireTime > 0 && nowInSeconds > alarm.expireTime)
        {
            alarm.expireTime = 0;
            alarm.enabled = 0;
            AlarmDatabase.save(alarm);
        }
    }

    //读取手环中的闹钟设置并刷新 AlarmFragment
    static public void refreshUi()
    {
        MiBandApi band = MainService.bandManager;

        // Does nothing when the service or its band helper is not set up yet.
        if(band == null || band.miBand2Util == null)
        {
            return;
        }

        // This reads from the band on the calling thread. A null result skips the database update,
        // but the list refresh is still posted.
        DeviceAlarmSettings devSettings = band.miBand2Util.getAlarmSettings();

        if(devSettings != null)
        {
            ArrayList<DeviceAlarmSettings.Entry> alarmSettingsFromDevice = devSettings.getEntries();
            for(int i = 0; i<alarmSettingsFromDevice.size(); i++)
            {
                DeviceAlarmSettings.Entry settings = alarmSettingsFromDevice.get(i);
                // Each device entry updates the stored alarm of the same slot.
                AlarmDatabase.applyDeviceState(settings.getSlot(), settings.getValue());
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlarmFragment.refreshList();
            }
        });
    }

    //将闹钟写入手环固件
    static public void writeAlarm(final AlarmInfo alarm, final boolean disableFirst, final Runnable callback)
    {
        // Only one write runs at a time. A call made while another is in progress does not queue:
        // it marks pendingWrite, saves, shows a toast and returns without running the callback.
        if(isWriting)
        {
            alarm.pendingWrite = 1; //等待写入
            AlarmDatabase.save(alarm);

            AppUtils.showToast(  MainService.appContext,
                    MainService.appContext.getString(R.string.writing_in_process),
                    Toast.LENGTH_SHORT );
            return;
        }
        // Set before the worker starts and cleared only at the end of the worker, so any call that
        // overlaps takes the branch above.
        isWriting = true;

        AppUtils.showToast(  MainService.appContext,
                MainService.appContext.getString(R.string.writing),
                Toast.LENGTH_SHORT);

        // Created on the calling thread but bound to the main looper, so the callback and list
        // refresh posted through it run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The band write and all result handling run on this new thread, not on the
                // caller's.
                if(MainService.alarmUtil.applyToDevice(alarm, disableFirst))
                {
                    // With disableFirst true, the pending flag is left unchanged and no status
                    // toast is shown.
                    if(!disableFirst)
                    {
                        alarm.pendingWrite = 0; //别再写了
                        MainService.alarmUtil.showStatusToast(alarm);
                    }
                    if((alarm.enabled == 1))
                    {
                        // 不重复的闹钟记录到期时间
                        if(alarm.days == 0)
                        {
                            // A one-off alarm gets expireTime set to its next trigger in seconds,
                            // so disableIfExpired can switch it off afterwards. Repeating and
                            // disabled alarms get 0, meaning no expiry.
                            alarm.expireTime = (int) (MainService.alarmUtil.nextAlarmTime(alarm) / 1000);
                        }
                        else
                        {
                            alarm.expireTime = 0;
                        }
                    }
                    else
                    {
                        alarm.expireTime = 0;
                    }

                    AlarmDatabase.save(alarm);

                    // The callback runs on the main thread, and only after a successful write.
                    if(callback != null) handler.post(callback);
                }
                else // 写入失败
                {
                    // A failed write sets pendingWrite, so the alarm stays marked as still needing
                    // a write.
                    alarm.pendingWrite = 1; //等待写入
                    AlarmDatabase.save(alarm);

                    AppUtils.showToast(  MainService.appContext,
                            R.string.alarm_error_of_write,
                            Toast.LENGTH_SHORT );
                }
                // On both the success and failure paths, isWriting is cleared after a 50 ms pause
                // and before the list refresh is posted.
                AppUtils.sleepMillis(50);
                isWriting = false;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmFragment.refreshList();
                    }
                });
            }
        }).start();
    }

    //计算下一次闹钟触发时间
    public long nextAlarmTime(AlarmInfo alarm)
    {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);

        Calendar nextTime = Calendar.getInstance();
        nextTime.setTimeInMillis(calendar.getTimeInMillis());
        nextTime.set(Calendar.HOUR_OF_DAY, alarm.hour);
        nextTime.set(Calendar.MINUTE, alarm.minute);
        nextTime.set(Calendar.SECOND, 0);
        nextTime.set(Calendar.MILLISECOND, 0);

        // If today's time has passed, the search starts tomorrow. Example: at Wednesday 08:00, an
        // alarm for 07:00 with only the Monday bit starts at Thursday 07:00. Thursday's start is
        // 3, bits 3 to 6 fail, and bit 0 matches at offset 4, giving Monday 07:00.
        if(nextTime.before(calendar)) nextTime.add(Calendar.DAY_OF_YEAR, 1);

        nextTime.add(Calendar.DAY_OF_YEAR,
                     daysUntilNextWeekday(nextTime.get(Calendar.DAY_OF_WEEK),
                                          (byte) alarm.days));

        return nextTime.getTimeInMillis();
    }

    // 计算每周提醒的下一次触发时间
    public long nextWeeklyRemindTime(AlarmInfo remind)
    {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);

        // The candidate starts at today's repeat start time, moved to the next enabled day. There
        // is no step to tomorrow here, because the loop below steps past now.
        Calendar nextTime = Calendar.getInstance();
        nextTime.setTimeInMillis(calendar.getTimeInMillis());
        nextTime.set(Calendar.HOUR_OF_DAY, remind.repeatStartHour);
        nextTime.set(Calendar.MINUTE, remind.repeatStartMinute);
        nextTime.set(Calendar.SECOND, 0);
        nextTime.set(Calendar.MILLISECOND, 0);

        // 从现在开始调整下一工作日
        nextTime.add(Calendar.DAY_OF_YEAR,
                daysUntilNextWeekday(nextTime.get(Calendar.DAY_OF_WEEK),
                        (byte) remind.days));

        // hour and min hold the candidate's clock time for the range test and are refreshed after
        // each step.
        int hour = nextTime.get(Calendar.HOUR_OF_DAY);
        int min = nextTime.get(Calendar.MINUTE);

        // 迭代看看我们是否在所需的时间范围内。
        // 如果没有，则添加间隔时间并再次检查，直到我们在该范围内。
        while( nextTime.before(calendar) || !AppUtils.isInTimeRange(hour, min,
                remind.repeatStartHour,
                remind.repeatStartMinute,
                remind.repeatEndHour,
                remind.repeatEndMinute ))
        {
            // Steps by the repeat interval until the candidate is not before now and
            // AppUtils.isInTimeRange accepts it. Example: start 09:00, end 17:00, interval 2 h 0
            // min, now 10:30 on an enabled day: 09:00 has passed, so the result is 11:00.
            nextTime.add(Calendar.HOUR_OF_DAY, remind.repeatIntervalHour);
            nextTime.add(Calendar.MINUTE, remind.repeatIntervalMinute);
            hour = nextTime.get(Calendar.HOUR_OF_DAY);
            min = nextTime.get(Calendar.MINUTE);
        }
        // 新日子可能无效，所以我们也一直往前看，直到我们到达一个有效的日子。
        int alarmDayOffset = daysUntilNextWeekday(nextTime.get(Calendar.DAY_OF_WEEK),
                (byte) remind.days);

        // Stepping can carry the candidate past midnight onto a day whose bit is clear. It is then
        // reset to the start time and moved to the next enabled day. Seconds stay 0, because the
        // steps only add hours and minutes. A zero mask gives offset 0 and no reset.
        if(alarmDayOffset > 0)
        {
            nextTime.set(Calendar.HOUR_OF_DAY, remind.repeatStartHour);
            nextTime.set(Calendar.MINUTE, remind.repeatStartMinute);
            nextTime.add(Calendar.DAY_OF_YEAR, alarmDayOffset);
        }

        return nextTime.getTimeInMillis();
    }

    // Next start of a smart alarm's window (mode 3): the alarm time less smartTime minutes
    public long nextSmartAlarmTime(AlarmInfo alarm)
    {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);

        Calendar nextTime = Calendar.getInstance();
        nextTime.setTimeInMillis(calendar.getTimeInMillis());
        nextTime.set(Calendar.HOUR_OF_DAY, alarm.hour);
        nextTime.set(Calendar.MINUTE, alarm.minute);
        nextTime.set(Calendar.SECOND, 0);
        nextTime.set(Calendar.MILLISECOND, 0);

        if(nextTime.before(calendar)) nextTime.add(Calendar.DAY_OF_YEAR, 1);

        nextTime.add(Calendar.DAY_OF_YEAR,
                daysUntilNextWeekday(nextTime.get(Calendar.DAY_OF_WEEK),
                        (byte) alarm.days));

        //区间内的第一个区间开始时间
        nextTime.add(Calendar.MINUTE, -alarm.smartTime);

        // startSeconds is the candidate start. Example: an alarm at 07:00 with smartTime 30 starts
        // at 06:30. A start earlier than lastTime moves to the next enabled day.
        int startSeconds = (int)(nextTime.getTimeInMillis() / 1000);
        // The comparison is in whole seconds. With a zero mask the day shift is 0, so the window
        // simply moves to tomorrow and the minute stepping below is skipped.
        if(startSeconds < alarm.lastTime)
        {
            nextTime.add(Calendar.DAY_OF_YEAR, 1);

            //早于记录的时间，则移到下一个有效日
            nextTime.add(Calendar.DAY_OF_YEAR,
                    daysUntilNextWeekday(nextTime.get(Calendar.DAY_OF_WEEK),
                            (byte) alarm.days));
        }
        else
        {
            //以一分钟为增量迭代，直到赶上现在
            while(now > nextTime.getTimeInMillis())
            {
                // Reached when the window has already opened. The start moves forward in whole
                // minutes to the first minute not before now. Example: window 06:30, now 06:45:20:
                // the loop stops at 06:46:00.
                nextTime.add(Calendar.MINUTE, 1);
            }
        }

        return nextTime.getTimeInMillis();
    }

    // 计算计时器的结束时间
    public long timerEndTime(AlarmInfo alarm)
    {
        Calendar calendar = Calendar.getInstance();
        // timerStart is in seconds and timerDuration in milliseconds, and the duration is cut to
        // whole seconds. Example: start 1000 s and duration 90500 ms give an end of 1,090,000 ms.
        long startMillis = alarm.timerStart * 1000L; //开始时间
        calendar.setTimeInMillis(startMillis);

        //添加计时器持续时间
        calendar.add(Calendar.SECOND, alarm.timerDuration / 1000);

        return calendar.getTimeInMillis();
    }

    /**
     * 在手环固件中将指定索引的闹钟写为关闭状态
     * @param alarmSlot 闹钟索引
     * @return 写入成功则为真，否则为假
     */
    public boolean clearAlarmSlot(int alarmSlot)
    {
        boolean success = true;

        // The model tests pick the call, and each writes the slot as disabled with zero days, hour
        // and minute. Only setAlarmConfig takes the extra flag, passed as true here, in the
        // position where applyToDevice passes disableFirst.
        if(MainService.bandManager.isMiBand5OrLater())
        {
            success = MainService.bandManager.miBand2Util.setAlarmConfig(
                    (byte) alarmSlot,
                    false,
                    false,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    true   );
        }
        else if(MainService.bandManager.isMiBand2Plus())
        {
            success = MainService.bandManager.miBand2Util.setAlarm(
                    (byte) alarmSlot,
                    false,
                    false,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0
            );
        }
        else
        {
            success = MainService.bandManager.miBand1Util.sendEmptyControl(
                    (byte) alarmSlot,
                    false,
                    false,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0
            );
        }

        return success;
    }

    /**
     * 把所有闹钟槽位写入手环，全部成功则返回 true
     */
    public boolean writeAllAlarms()
    {
        // The loop stops at the first failed write and leaves later slots unwritten.
        int slots = MainService.bandManager.getMaxNativeAlarmCount();
        // Slot i is filled from AlarmDatabase.getAlarm(i). An enabled alarm is written; a missing
        // or disabled one clears the slot.
        for(int i = 0; i < slots; i++)
        {
            AlarmInfo alarm = AlarmDatabase.getAlarm(i);
            if(alarm != null && alarm.enabled == 1)
            {
                if(!applyToDevice(alarm, false)) return false;
            }
            else
            {
                if(!clearAlarmSlot(i)) return false;
            }
        }
        return true;
    }

    public boolean applyToDevice(AlarmInfo alarm, boolean disableFirst)
    {
        boolean success = false;


        // The first model test uses setAlarmConfig with disableFirst, the second setAlarm without
        // it, and any other model falls back to sendEmptyControl.
        if(MainService.bandManager.isMiBand5OrLater())
        {
            success = MainService.bandManager.miBand2Util.setAlarmConfig(
                    (byte) alarm.slot,           // alarm index
                    (alarm.enabled == 1),        // is this alarm enabled?
                    (alarm.lazy == 1),
                    (byte) alarm.days,           // days of the week the alarm is on
                    (byte) alarm.hour,           // alarm hour
                    (byte) alarm.minute,         // alarm minute
                    disableFirst
            );
        }
        else if(MainService.bandManager.isMiBand2Plus())
        {
            success = MainService.bandManager.miBand2Util.setAlarm(
                    (byte) alarm.slot,           // alarm index
                    (alarm.enabled == 1),        // is this alarm enabled?
                    (alarm.lazy == 1),
                    (byte) alarm.days,           // days of the week the alarm is on
                    (byte) alarm.hour,           // alarm hour
                    (byte) alarm.minute          //  alarm minute
            );
        }
        else
        {
            // Band 1 passes smartNative, the newer paths pass lazy (the flag the editor shows per model).
            success = MainService.bandManager.miBand1Util.sendEmptyControl(
                    (byte) alarm.slot,           // alarm index
                    (alarm.enabled == 1),        // is this alarm enabled?
                    (alarm.smartNative == 1),
                    (byte) alarm.days,           // days of the week the alarm is on
                    (byte) alarm.hour,           // alarm hour
                    (byte) alarm.minute          //  alarm minute
            );
        }

        return success;
    }

    //这是在闹钟状态更改后执行的
    //用于显示有关哪个闹钟已启用并将触发的信息
    public void showStatusToast(AlarmInfo alarm)
    {
        // A disabled alarm only gets an off message chosen by mode: 0 and 1 use the reminder text,
        // 5 the timer text, and all others the alarm text.
        if(alarm.enabled == 0)
        {
            switch(alarm.mode)
            {
                case 0:
                case 1:
                    AppUtils.showToast(  MainService.appContext,
                            MainService.appContext.getString(R.string.remind_off),
                            Toast.LENGTH_SHORT  );
                    break;
                case 5:
                    AppUtils.showToast(  MainService.appContext,
                            MainService.appContext.getString(R.string.timer_off),
                            Toast.LENGTH_SHORT  );
                    break;
                default:
                    AppUtils.showToast(  MainService.appContext,
                            MainService.appContext.getString(R.string.alarm_off),
                            Toast.LENGTH_SHORT  );
                    break;
            }
            return;
        }

        int days;
        int hours;
        int minutes;
        int seconds = 0;

        long timeOfNextAlarm;

        if(alarm.mode == 5)
        {
            // A timer reports its full duration, not the time left. Example: 3,725,000 ms is 3725
            // s, giving 0 days, 1 hour (3600), 2 minutes (120) and 5 seconds, which selects the
            // hours-minutes-seconds text below.
            int inSeconds = alarm.timerDuration / 1000;

            days = inSeconds / 86400;
            int leftOver = inSeconds - (days * 86400);

            hours = leftOver / 3600;
            leftOver = leftOver - (hours * 3600);

            minutes = leftOver / 60;
            leftOver = leftOver - (minutes * 60);

            seconds = leftOver;
        }
        else
        {
            // Weekly reminders (mode 1) use their interval-based time. Every other mode, smart
            // alarms included, counts down to the plain alarm time from nextAlarmTime.
            if(alarm.mode == 1)
            {
                timeOfNextAlarm = nextWeeklyRemindTime(alarm);
            }
            else
            {
                timeOfNextAlarm = nextAlarmTime(alarm);
            }

            long now = System.currentTimeMillis();
            int diff = (int)(timeOfNextAlarm - now) / 1000; //in seconds

            // Seconds are dropped for these modes. Example: a difference of 93,784 s gives 1 day,
            // leaving 7384; then 2 hours, leaving 184; then 3 minutes.
            days = diff / 86400;
            int leftOver = diff - (days * 86400);

            hours = leftOver / 3600;
            leftOver = leftOver - (hours * 3600);

            minutes = leftOver / 60;
        }

        String status = "";
        // The largest non-zero unit selects the string. Reminders and alarms under one minute show
        // a fixed one-minute message, while timers fall through to a seconds-only message.
        if(alarm.mode == 0 || alarm.mode == 1)
        {
            if(days > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.remind_on_dhm),
                        days,
                        hours,
                        minutes   );
            }
            else if(hours > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.remind_on_hm),
                        hours,
                        minutes   );
            }
            else if(minutes > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.remind_on_m),
                        minutes  );
            }
            else
            {
                status = MainService.appContext.getString(R.string.remind_on_1m);
            }
        }
        else if(alarm.mode == 5)
        {
            if(days > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.timer_on_dhms),
                        days,
                        hours,
                        minutes,
                        seconds   );
            }
            else if(hours > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.timer_on_hms),
                        hours,
                        minutes,
                        seconds   );
            }
            else if(minutes > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.timer_on_ms),
                        minutes,
                        seconds   );
            }
            else
            {
                status = String.format(
                        MainService.appContext.getString(R.string.timer_on_s),
                        seconds  );
            }
        }
        else
        {
            if(days > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.alarm_on_dhm),
                        days,
                        hours,
                        minutes   );
            }
            else if(hours > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.alarm_on_hm),
                        hours,
                        minutes   );
            }
            else if(minutes > 0)
            {
                status = String.format(
                        MainService.appContext.getString(R.string.alarm_on_m),
                        minutes  );
            }
            else
            {
                status = MainService.appContext.getString(R.string.alarm_on_1m);
            }
        }

        AppUtils.showToast(  MainService.appContext,
                status,
                Toast.LENGTH_SHORT   );
    }

    // 获取最近的闹钟，更新 RemindReceiver 并设置闹钟
    public void scheduleNextAlarm()
    {
        Log.d("MBM", "AlarmUtil.Update");
        // A null list is logged and returns before the cancel below, so the current trigger stays
        // scheduled.
        ArrayList<AlarmInfo> alarmList = AlarmDatabase.getAll();
        if(alarmList == null)
        {
            AppUtils.logError("AlarmUtil.Update alarmList == null");
            return;
        }

        AlarmInfo nearestAlarm = null;
        // Long.MAX_VALUE starts the search, so the first candidate always wins. Later ones replace
        // it only when strictly earlier, so ties keep the earlier list entry.
        long nearestAlarmTime = Long.MAX_VALUE;

        for(int i = 0; i < alarmList.size(); i++)
        {
            AlarmInfo alarm = alarmList.get(i);

            // Only enabled alarms made for the band model in the settings compete for the next trigger.
            if((alarm.enabled != 1) || (alarm.miBandVersion != MainService.userSettings.mibandVersion)) continue;

            long nextTime = 0;

            // Mode 1 uses interval stepping, 3 the smart window start, 5 the timer end, and every
            // other mode the plain alarm time.
            switch(alarm.mode)
            {
                case 4:
                    //由手环自身触发，不在此排程
                    continue;

                case 1:
                    nextTime = nextWeeklyRemindTime(alarm);
                    break;

                case 3:
                    nextTime = nextSmartAlarmTime(alarm);
                    break;

                case 5:
                    nextTime = timerEndTime(alarm);
                    break;

                default:
                    nextTime = nextAlarmTime(alarm);
                    break;
            }

            if(nextTime < nearestAlarmTime)
            {
                nearestAlarm = alarm;
                nearestAlarmTime = nextTime;
            }
        }

        // Every run that reaches this point cancels the previous RemindReceiver trigger, so with
        // no candidate nothing remains scheduled.
        AppUtils.cancelAlarm ( MainService.appContext,
                RemindReceiver.class
        );

        // Set the next alarm
        if(nearestAlarm != null)
        {
            // Only one trigger is pending at a time, and the alarm it belongs to replaces any
            // earlier one in RemindReceiver.alarmInfo.
            RemindReceiver.alarmInfo = nearestAlarm;

            AppUtils.scheduleAlarm ( MainService.appContext,
                    RemindReceiver.class,
                    nearestAlarmTime
            );
        }
    }

}
