/*
 * Turns an incoming SMS into a band alarm, or into a history entry when no rule applies or the
 * rule's filters reject it. onReceive joins the message parts and resolves the sender to a
 * contact. It then asks findRule for a rule and builds an AlarmEntry from that rule's settings.
 * Only when neither the content filters nor AlarmType.getIgnoreReason object is the entry queued
 * on MainService.alarm and processed. All of this depends on MainService's static settings and
 * alarm queue already existing.
 */
package evmero.mibandmaster.sms_notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;

import unnamed.AlarmEntry;
import unnamed.AlarmIcon;
import unnamed.AlarmType;
import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.BillingHelper;
import unnamed.NotificationStorage;
import unnamed.SmsNotificationInfo;

/**
 * An incoming SMS (the app asks for RECEIVE_SMS) goes to the band by the SMS rules of
 * NotificationStorage, matched as CallNotificationListener matches calls: the sender's own rule
 * first, then "all_contacts", then "only_contacts" for a known contact.
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the service's settings and alarm queue no rule can be matched or shown, so the
        // message is dropped.
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())
                || MainService.appContext == null || MainService.userSettings == null || MainService.alarm == null) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        // A long SMS arrives split into parts that share one sender, so the first part's address
        // stands for all of them.
        String number = messages[0].getOriginatingAddress();
        StringBuilder body = new StringBuilder();
        for (SmsMessage m : messages) {
            // Parts are appended in the order the platform delivered them, which rebuilds the full
            // text.
            body.append(m.getMessageBody());
        }
        String contactId = AppUtils.findContactId(context, number);
        String name = contactId == null ? null : AppUtils.findContactName(context, contactId);
        // Unknown senders, or contacts without a name, are shown by their number.
        String header = name != null ? name : number;

        AlarmIcon record = new AlarmIcon(AlarmIcon.TYPE_NOTIFICATION, header, context.getDrawable(R.drawable.ic_text_format_white_36dp));
        record.packageName = "sms";
        record.header = header;
        record.content = body.toString();

        SmsNotificationInfo rule = findRule(contactId);
        // With no matching rule the message is only logged in the history, not sent to the band.
        if (rule == null) {
            AlarmType.addToHistory(record);
            return;
        }
        // "false" marks "not ignored"; any other string is the reason shown in the history.
        String reason = "false";
        // The include filter rejects content that does not match it, and the exclude filter
        // rejects content that does; an empty filter is not checked at all.
        if (!rule.filterInclude.isEmpty() && !AppUtils.matchesFilter(record.content, rule.filterInclude)) {
            reason = context.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_content_include) + "\"";
        } else if (!rule.filterExclude.isEmpty() && AppUtils.matchesFilter(record.content, rule.filterExclude)) {
            reason = context.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_content_exclude) + "\"";
        }
        AlarmEntry entry = new AlarmEntry(AlarmType.SOURCE_SMS, record, rule.useCustomIcon, rule.icon, rule.icon2, rule.iconSwapDelay,
                rule.vibrationTime, rule.vibrationDelay, rule.vibrationCount, rule.color, rule.userText, rule.textType, rule.textPieces,
                rule.template, rule.type, rule.notificationDelay, rule.repeatCount, rule.repeatDelay, "sms", header, record.content,
                rule.screenOn, rule.silentMode, rule.vibrateMode, rule.normalMode, rule.textTranslit, rule.upperCase, "SMS");
        if (reason.equals("false")) {
            // The general ignore check runs only when the content filters let the message through.
            reason = AlarmType.getIgnoreReason(entry);
        }
        if (!reason.equals("false")) {
            record.ignoreReason = reason;
            // The record gets state 3 and its reason before the history view is refreshed.
            record.state = 3;
            AlarmType.publishHistory();
            return;
        }
        MainService.alarm.add(entry);
        MainService.alarm.process();
    }

    static SmsNotificationInfo findRule(String contactId) {
        // The stored list is reloaded only when NotificationStorage marks it dirty; otherwise the
        // cached copy is used.
        ArrayList<SmsNotificationInfo> list = NotificationStorage.dirty ? NotificationStorage.getList() : NotificationStorage.cachedList;
        if (list == null) {
            return null;
        }
        SmsNotificationInfo all = null;
        SmsNotificationInfo contacts = null;
        // the rules scanned are limited as CallNotificationListener limits the call rules
        int limit = Math.min(1, list.size());
        // Only the first rule is scanned unless BandController.activateService() is true, in which
        // case the limit comes from the BillingHelper offsets and is capped at the list size.
        if (BandController.activateService()) {
            limit = Math.min(list.size(), list.size() + 100 - BillingHelper.offsetP + BillingHelper.offsetO + BillingHelper.offsetQ - BillingHelper.offsetS - BillingHelper.offsetR * 2 + 4);
        }
        for (int i = 0; i < limit; i++) {
            SmsNotificationInfo info = list.get(i);
            // Disabled rules, and rules made for another band version than the user's, are never
            // matched.
            if (info.enabled != 1 || info.bandVersion != MainService.userSettings.mibandVersion) {
                continue;
            }
            // A rule for this exact contact wins at once. With a null contactId this test never
            // passes, and "only_contacts" is skipped as well.
            if (info.sender.equals(contactId)) {
                return info;
            } else if (info.sender.equals("all_contacts")) {
                all = info;
            } else if (info.sender.equals("only_contacts") && contactId != null) {
                contacts = info;
            }
        }
        // "all_contacts" is preferred over "only_contacts". For rules [only_contacts,
        // all_contacts] and a known sender, the all_contacts rule is returned. When a kind appears
        // twice, the later rule is kept.
        return all != null ? all : contacts;
    }
}
