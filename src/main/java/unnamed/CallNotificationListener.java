package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;

public class CallNotificationListener extends PhoneStateListener {
    public static long lastStateChangeMillis = 0;
    public static boolean ringerRestoreNeeded = false;
    public static boolean callActive = false;

    public CallNotificationListener() {
    }

    /**
     * When AlarmType.getIgnoreReason returns "false", the entry is queued, flushed and counted. Any
     * other result is kept as the icon's ignore reason with state 3. AlarmType.publishHistory runs on
     * both paths.
     */
    public void notifyCall(CallNotificationInfo info, String label, AlarmIcon alarmIcon) {
        AlarmEntry entry = new AlarmEntry(
                AlarmType.SOURCE_CALL, alarmIcon, info.useCustomIcon, info.icon,
                info.icon2, info.iconSwapDelay, info.vibrationTime, info.vibrationDelay, info.vibrationCount,
                info.color, info.userText, info.textType, Constants.DEFAULT_CALL_TEXT_PIECES,
                info.template, info.notificationType, info.notificationDelay, info.repeatCount, info.repeatDelay,
                "call", label, "", info.screenOn,
                info.silentMode, info.vibrateMode, info.normalMode, info.textTranslit, info.upperCase, "Call");

        String result = AlarmType.getIgnoreReason(entry);
        if (result.equals("false")) {
            MainService.alarm.add(entry);
            MainService.alarm.process();
            MainService.bandDb.count = MainService.bandDb.count + 1;
            DataSync.save();
            // The counter UI is updated on the main thread, and only while the stats fragment has
            // a context.
            if (StatsCountersFragment.appContext != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        StatsCountersFragment.updateCounters();
                    }
                });
            }
        } else {
            alarmIcon.ignoreReason = result;
            alarmIcon.state = 3;
        }
        AlarmType.publishHistory();
    }

    /**
     * The first entry whose key equals contactId is sent at once. Otherwise "all_contacts" wins
     * over "only_contacts", which counts only when a contact id is known. A later matching entry
     * replaces an earlier one. Only enabled entries made for the user's band model are considered.
     */
    public void processNotification(String contactId, String label, AlarmIcon alarmIcon) {
        ArrayList<CallNotificationInfo> list = CallNotificationDb.dirty
                ? CallNotificationDb.getList()
                : CallNotificationDb.rows;

        if (list == null) {
            AppUtils.logError("CallNotificationListener.ProcessNotification notificationList == null");
            return;
        }

        int size = list.size();
        // This limits the scan to at most one entry unless activateService passes. Since it always
        // passes, the limit becomes size, or size + extra when extra is negative.
        int limit = Math.min(1, size);
        if (BandController.activateService()) {
            int extra = 100 - BillingHelper.offsetP + BillingHelper.offsetO + BillingHelper.offsetQ - BillingHelper.offsetS - BillingHelper.offsetR * 2 + 4;
            limit = Math.min(size, size + extra);
        }

        CallNotificationInfo matchedInfo = null;
        CallNotificationInfo allContactsInfo = null;
        CallNotificationInfo contactInfo = null;

        int i = 0;
        while (i < limit) {
            CallNotificationInfo info = list.get(i);
            if (info.enabled == 1
                    && info.miBandVersion == MainService.userSettings.mibandVersion) {
                if (info.contactLookup.equals("all_contacts")) {
                    allContactsInfo = info;
                } else if (info.contactLookup.equals("only_contacts") && contactId != null) {
                    contactInfo = info;
                }

                if (info.contactLookup.equals(contactId)) {
                    AppUtils.logInfo("CallNotificationListener.ProcessNotification found custom notification " + info.contactLookup);
                    notifyCall(info, label, alarmIcon);
                    return;
                }
            }
            i++;
        }

        if (allContactsInfo != null) {
            matchedInfo = allContactsInfo;
        } else if (contactInfo != null) {
            matchedInfo = contactInfo;
        }

        if (matchedInfo != null) {
            AppUtils.logInfo("CallNotificationListener.ProcessNotification use default notification " + matchedInfo.contactLookup);
            notifyCall(matchedInfo, label, alarmIcon);
        } else {
            // No entry matched (also when the list is empty): the call is only recorded, as "no rule".
            AlarmType.addToHistory(alarmIcon);
            AppUtils.logInfo("CallNotificationListener.ProcessNotification not found");
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        AlarmIcon alarmIcon = null;
        String label = null;
        String contactId = null;

        // Any of these being null stops all handling, with no ringer change and no alert.
        if (MainService.userSettings == null || MainService.bandManager == null
                || MainService.bandManager.alertUtil == null
                || MainService.alarm == null) {
            AppUtils.logError("CallNotificationListener.onCallStateChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mAlertUtil == null || MainService.mNotificationProcessor == null");
            return;
        }

        // The permission is checked only when appContext is set. Without permission, an error icon
        // with state 2 is produced and no call alert is sent.
        if (MainService.appContext != null && ContextCompat.checkSelfPermission(MainService.appContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.logError("CallNotificationListener.onCallStateChanged !PERMISSION_GRANTED");
            alarmIcon = new AlarmIcon(
                    AlarmIcon.TYPE_CALL, "unknown",
                    MainService.appContext.getResources().getDrawable(R.drawable.call_2));
            alarmIcon.ignoreReason = MainService.appContext.getString(R.string.error)
                    + " " + MainService.appContext.getString(R.string.no_permission_contacts);
            alarmIcon.state = 2;
            AlarmType.publishHistory();
            return;
        }

        AppUtils.logInfo("CallNotificationListener.onCallStateChanged state=" + state + ", incomingNumberMask=" + AppUtils.maskNumber(incomingNumber));
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                callActive = true;
                // The ringer is silenced only when the button profile has callConnect on, on a Mi
                // Band 2 family band, with muteMethod 0. ringerRestoreNeeded is set so a later idle
                // or offhook event can restore it.
                if (MainService.audioManager != null
                        && MainService.audioManager.profile != null
                        && MainService.audioManager.profile.callConnect == 1
                        && MainService.bandManager.isMiBand2Family()
                        && MainService.userSettings.muteMethod == 0) {
                    MainService.audioManager.silenceRinger();
                    ringerRestoreNeeded = true;
                }

                contactId = AppUtils.findContactId(MainService.appContext, incomingNumber);
                String contactName = null;
                if (contactId != null) {
                    contactName = AppUtils.findContactName(MainService.appContext, contactId);
                } else {
                    AppUtils.logInfo("CallNotificationListener.ProcessNotification contact_id by number not found");
                }

                label = contactName;
                // Falls back to the raw number when no contact name is found. This is also the
                // case when no contact id matched.
                if (contactName == null) {
                    AppUtils.logInfo("CallNotificationListener.ProcessNotification name = number");
                    label = incomingNumber;
                }

                alarmIcon = new AlarmIcon(
                        AlarmIcon.TYPE_CALL, label,
                        MainService.appContext.getResources().getDrawable(R.drawable.call_2));

                processNotification(contactId, label, alarmIcon);
                lastStateChangeMillis = System.currentTimeMillis();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_IDLE:
                // A change within 100 ms of the previous one is only logged. The timestamp is
                // still updated, so a burst of quick changes keeps being skipped.
                long diff = System.currentTimeMillis() - lastStateChangeMillis;
                if (diff > 100L) {
                    callActive = false;
                    if (MainService.audioManager != null) {
                        if (MainService.bandManager.isMiBand2Family()
                                && MainService.userSettings.muteMethod == 0
                                && ringerRestoreNeeded) {
                            MainService.audioManager.restoreRinger();
                            ringerRestoreNeeded = false;
                        }

                        AppUtils.logInfo("CallNotificationListener.ProcessNotification mNeedToRestoreRingerMode=" + MainService.audioManager.ringerRestoreNeeded);
                        if (MainService.audioManager.ringerRestoreNeeded) {
                            MainService.audioManager.resetRinger();
                        }
                    }
                    // Clears queued call notifications and stops the band alert once the call ends
                    // or is answered.
                    MainService.alarm.removeAlarm(AlarmType.SOURCE_CALL);
                    MainService.bandManager.alertUtil.stopAlert();
                } else {
                    AppUtils.logInfo("CallNotificationListener.ProcessNotification diff=" + diff);
                }
                lastStateChangeMillis = System.currentTimeMillis();
                break;
            default:
                lastStateChangeMillis = System.currentTimeMillis();
                break;
        }
    }
}
