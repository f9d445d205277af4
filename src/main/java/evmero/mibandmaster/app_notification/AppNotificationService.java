/*
 * Forwards other apps' status-bar notifications to the band. Each one is checked against the
 * stored per-app settings, with an "all_apps" entry as the fallback, and an accepted one becomes
 * an AlarmEntry queued on MainService.alarm. A rejected one is written to its AlarmIcon history
 * record with a reason and state 3. Control runs onNotificationPosted → processNotification →
 * getCustomSettingsIgnoreReason → getFilterIgnoreReason and isRepeatIgnored →
 * dispatchNotification, and the string "false" means "not ignored" at every step. A separate
 * self-check uses static state: postCheckNotification posts its own notification and arms a
 * one-second timer, and onNotificationPosted sets checkNotificationReceived when that notification
 * comes back.
 */
package evmero.mibandmaster.app_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;

import unnamed.AppNotificationDb;
import androidx.core.app.NotificationCompat;
import unnamed.BillingHelper;
import unnamed.NotificationInfo;
import unnamed.RepeatRecord;
import unnamed.StatsCountersFragment;
import unnamed.DataSync;
import unnamed.AlarmIcon;
import unnamed.BandController;
import unnamed.AlarmEntry;
import unnamed.AlarmType;
import unnamed.AppUtils;

public class AppNotificationService extends NotificationListenerService {
	/**
	 * Id of the self-check notification. onNotificationPosted compares it only for this app's own
	 * package, so a foreign notification that also has id 20 is not mistaken for the check.
	 */
	public static int NOTIFICATION_ID = 20;
	/**
	 * Cleared by postCheckNotification and set by onNotificationPosted when the check notification
	 * arrives. The delayed runnable reads it to decide whether the listener is working.
	 */
	public static boolean checkNotificationReceived;
	/**
	 * When true, the runnable also shows a success toast. A failure toast is shown whatever this
	 * value is.
	 */
	public static boolean checkNotificationOk;
	public static Runnable checkRunnable;
	public static Handler checkHandler;
	/**
	 * Does nothing at all, not even arming the timer, while MainService.appContext is null.
	 * Calling it again within the second removes the pending run from the old handler, so only the
	 * newest call reports a result.
	 */
	public static void postCheckNotification(boolean needMsgOk) {
		if (MainService.appContext == null) {
			return;
		}
		// The flag is reset before notify, so an arrival that is reported right after posting is
		// not wiped out afterwards.
		checkNotificationReceived = false;
		checkNotificationOk = needMsgOk;
		NotificationManager notification_manager = (NotificationManager)MainService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notification_manager == null) {
			return;
		}
		// Channels exist only from Android O. The sound is set to null so the check notification
		// posts silently.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					"default", "Master for Mi Band check notification channel", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription("Master for Mi Band check notification channel");
			notificationChannel.setSound(null, null);
			notification_manager.createNotificationChannel(notificationChannel);
		}
		NotificationCompat.Builder builder_notification = new NotificationCompat.Builder(MainService.appContext, "default");
		builder_notification.setContentTitle("Master for Mi Band check notification");
		Notification new_notification = builder_notification.build();
		// This is an assignment, not an OR, so FLAG_AUTO_CANCEL replaces whatever flags the
		// builder set.
		new_notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The builder was given no small icon, so the icon is set directly on the built
		// Notification.
		new_notification.icon = R.mipmap.ic_launcher;
		notification_manager.notify(NOTIFICATION_ID, new_notification);

		// If the check notification has not come back through the listener within a second, the service is restarted
		if (checkRunnable == null) {
			// The runnable is created once and reused, so removeCallbacks can find a pending
			// earlier post by identity.
			checkRunnable = new Runnable() {
				@Override
				public void run() {
					// If nothing arrived, the service is toggled and the failure toast is shown.
					// If it arrived and needMsgOk was true, the OK toast is shown. If it arrived
					// and needMsgOk was false, nothing is shown.
					if (!checkNotificationReceived) {
						MainService.toggleNotificationService();
						AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.notification_service_fail), Toast.LENGTH_LONG);
					} else {
						if (checkNotificationOk) {
							AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.notification_service_ok), Toast.LENGTH_LONG);
						}
					}
				}
			};
		}
		if (checkHandler != null) {
			checkHandler.removeCallbacks(checkRunnable);
		}
		checkHandler = new Handler(Looper.getMainLooper());
		checkHandler.postDelayed(checkRunnable, 1000);
	}
	/**
	 * Values for NotificationInfo.titleCustomType and contentCustomType. SOURCE_MESSAGE_LINES has an
	 * effect only for content; as a header source it keeps the default title.
	 */
	public static int SOURCE_MESSAGE_LINES = 0;
	public static int SOURCE_TEXT = 1;
	public static int SOURCE_SUB_TEXT = 2;
	public static int SOURCE_BIG_TEXT = 3;
	public static int SOURCE_SUMMARY = 4;
	public static int SOURCE_TITLE = 5;
	public static int SOURCE_TITLE_BIG = 6;
	/**
	 * FIRST_LINE and LAST_LINE read EXTRA_TEXT_LINES. For lines ["a","b","c"] they give "a" and
	 * "c", and an absent or empty array leaves the value unchanged.
	 */
	public static int SOURCE_FIRST_LINE = 7;
	public static int SOURCE_LAST_LINE = 8;
	public static int pendingId = 0;
	/**
	 * Compared with NotificationInfo.groupSummary in getCustomSettingsIgnoreReason. Any other
	 * value applies no group filtering.
	 */
	public static int GROUP_MODE_SUMMARY_ONLY = 1;
	public static int GROUP_MODE_NO_SUMMARY = 2;
	/**
	 * The value 0 equals neither a GROUP_MODE_* nor an ALERT_MODE_* constant, so a setting holding
	 * 0 passes both of those checks.
	 */
	public static int defaultMode = 0;
	/**
	 * Compared with NotificationInfo.onlyAlertOnce against the FLAG_ONLY_ALERT_ONCE bit of the
	 * posted notification.
	 */
	public static int ALERT_MODE_ONCE_ONLY = 1;
	public static int ALERT_MODE_REPEAT_ONLY = 2;

	/**
	 * The application context, assigned in onCreate. It is used for app names and string resources
	 * in the methods below.
	 */
	public Context context;
	/**
	 * One RepeatRecord per setting id, holding the last accepted time in epoch seconds. It is
	 * created lazily by processNotification and kept only in this instance's memory.
	 */
	public ArrayList<RepeatRecord> repeatRecords;

	@Override
	public void onCreate() {
		Log.d("MBM", "AppNotificationService.onCreate");
		super.onCreate();
		context = getApplicationContext();
	}
	@Override
	public IBinder onBind(android.content.Intent intent) {
		return super.onBind(intent);
	}
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return super.bindService(service, conn, flags);
	}
	@Override
	public void onNotificationPosted(StatusBarNotification statusBarNotification) {
		if (MainService.appContext == null) {
			return;
		}
		if (statusBarNotification == null) {
			return;
		}
		String package_name = statusBarNotification.getPackageName();
		if (package_name == null) {
			return;
		}
		// This app's own notifications are never forwarded. The check notification is cancelled as
		// soon as it is seen, so it does not stay in the shade.
		if (package_name.equals("evmero.mibandmaster")) {
			if (statusBarNotification.getId() == NOTIFICATION_ID) {
				checkNotificationReceived = true;
				NotificationManager notification_manager = (NotificationManager)MainService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notification_manager != null) {
					notification_manager.cancel(NOTIFICATION_ID);
				}
			}
			return;
		}
		// The music controller sees every foreign notification before the band or settings checks,
		// including when notifications are disabled.
		if (MainService.musicController != null) {
			MainService.musicController.onNotificationPosted(statusBarNotification);
		}

		// flags stays -1 when the notification is null. flags_string collects readable names, so
		// flags 0x10|0x200 give "[FLAG_AUTO_CANCEL][FLAG_GROUP_SUMMARY]".
		int flags = -1;
		String flags_string = "";
		String category = "";
		Notification notification = statusBarNotification.getNotification();
		if (notification != null) {
			flags = notification.flags;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Notification.category exists only from Lollipop and may itself be null. On older
				// releases category stays "".
				category = notification.category;
			}
			// FLAG_AUTO_CANCEL
			if ((flags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL) {
				flags_string = flags_string + "[FLAG_AUTO_CANCEL]";
			}
			// FLAG_FOREGROUND_SERVICE
			if ((flags & Notification.FLAG_FOREGROUND_SERVICE) == Notification.FLAG_FOREGROUND_SERVICE) {
				flags_string = flags_string + "[FLAG_FOREGROUND_SERVICE]";
			}
			// FLAG_GROUP_SUMMARY
			if ((flags & Notification.FLAG_GROUP_SUMMARY) == Notification.FLAG_GROUP_SUMMARY) {
				flags_string = flags_string + "[FLAG_GROUP_SUMMARY]";
			}
			// FLAG_INSISTENT
			if ((flags & Notification.FLAG_INSISTENT) == Notification.FLAG_INSISTENT) {
				flags_string = flags_string + "[FLAG_INSISTENT]";
			}
			// FLAG_LOCAL_ONLY
			if ((flags & Notification.FLAG_LOCAL_ONLY) == Notification.FLAG_LOCAL_ONLY) {
				flags_string = flags_string + "[FLAG_LOCAL_ONLY]";
			}
			// FLAG_NO_CLEAR
			if ((flags & Notification.FLAG_NO_CLEAR) == Notification.FLAG_NO_CLEAR) {
				flags_string = flags_string + "[FLAG_NO_CLEAR]";
			}
			// FLAG_ONGOING_EVENT
			if ((flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT) {
				flags_string = flags_string + "[FLAG_ONGOING_EVENT]";
			}
			// FLAG_ONLY_ALERT_ONCE
			if ((flags & Notification.FLAG_ONLY_ALERT_ONCE) == Notification.FLAG_ONLY_ALERT_ONCE) {
				flags_string = flags_string + "[FLAG_ONLY_ALERT_ONCE]";
			}
			// FLAG_SHOW_LIGHTS
			if ((flags & Notification.FLAG_SHOW_LIGHTS) == Notification.FLAG_SHOW_LIGHTS) {
				flags_string = flags_string + "[FLAG_SHOW_LIGHTS]";
			}
		}
		Log.d("MBM", "AppNotificationService.onNotificationPosted package=" + package_name + ", id=" + statusBarNotification.getId() + ", isClearable=" +
				statusBarNotification.isClearable() + ", flags=" + flags + flags_string + ", category=" + category);
		// Without a band manager or settings, the method returns before any history record is
		// created.
		if (MainService.bandManager == null) {
			Log.d("MBM", "AppNotificationService.onNotificationPosted MainService.mMiBandApi == null");
			return;
		}
		if (MainService.userSettings == null) {
			Log.d("MBM", "AppNotificationService.onNotificationPosted MainService.mSettingsInfo == null");
			return;
		}
		String app_name = AppUtils.getAppName(context, package_name);
		// The history record is built before the global switch is checked, so even a
		// disabled-notifications entry shows the app, its flags and its category.
		AlarmIcon historyRecord = new AlarmIcon(AlarmIcon.TYPE_NOTIFICATION, app_name, AppUtils.getAppIcon(MainService.appContext, package_name));
		historyRecord.packageName = package_name;
		historyRecord.flags = flags_string;
		historyRecord.category = category;
		historyRecord.clearable = statusBarNotification.isClearable();
		historyRecord.groupSummary = NotificationCompat.isGroupSummary(statusBarNotification.getNotification());
		// With the global switch off, the event is published as ignored and never matched against
		// per-app settings.
		if (MainService.userSettings.notificationEnabled == 0) {
			AppUtils.logDebug("AppNotificationService.onNotificationPosted MainService.mSettingsInfo.notification_enabled == 0");
			historyRecord.ignoreReason = MainService.appContext.getString(R.string.ignore) + " \"" + MainService.appContext.getString(R.string.notifications_disabled) + "\"";
			historyRecord.state = 3; // ignore
			AlarmType.publishHistory();
			return;
		}
		processNotification(statusBarNotification, historyRecord);
	}
	@Override
	public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
		if (statusBarNotification == null) {
			return;
		}
		Log.d("MBM", "AppNotificationService.onNotificationRemoved id=" + statusBarNotification.getId());
		// Music-controller updates and alarm removal both need MainService.alarm to be set. The
		// alarm is matched by the notification id alone.
		if (MainService.alarm == null) {
			Log.d("MBM", "AppNotificationService.onNotificationRemoved MainService.mNotificationProcessor == null");
			return;
		}
		if (MainService.musicController != null) {
			MainService.musicController.onNotificationRemoved(statusBarNotification.getPackageName());
		}
		MainService.alarm.removeAlarm(statusBarNotification.getId());
	}

	/**
	 * Scans the settings list for the first enabled entry for the current band version that
	 * matches the package, passes getCustomSettingsIgnoreReason and is not repeat-ignored, and
	 * dispatches that entry right away. Passing "all_apps" entries are remembered instead, and the
	 * last one is used only if no package entry dispatched.
	 */
	public void processNotification(StatusBarNotification statusBarNotification, AlarmIcon historyRecord) {
		String package_name = statusBarNotification.getPackageName();
		Log.d("MBM", "AppNotificationService.ProcessNotification packageName = " + package_name);
		Notification notification = statusBarNotification.getNotification();
		// The list is reloaded when AppNotificationDb marks it dirty and otherwise comes from the
		// cache. A null list is logged and leaves no history entry.
		ArrayList<NotificationInfo> notification_list = AppNotificationDb.mDirty ? AppNotificationDb.getList() : AppNotificationDb.mCachedList;
		if (notification_list == null) {
			AppUtils.logError("AppNotificationService.ProcessNotification notificationList == null");
			return;
		}

		if (repeatRecords == null) {
			repeatRecords = new ArrayList<>();
		}

		NotificationInfo defaultNotification = null;

		// header and content are the texts shown on the band. totalHeader and totalContent join
		// every text source and feed only the filters.
		String header = getTitleText(notification);
		String content = getContentTextFromTicker(notification);
		String totalHeader = getTotalTitleText(notification);
		String totalContent = getTotalContentText(notification);

		String applicationName = AppUtils.getAppName(context, package_name);
		// A notification with no ticker or title text gets the application name as its header.
		if (header.isEmpty()) {
			header = applicationName;
		}
		int id = statusBarNotification.getId();
		int count = notification_list.size();
		// Unless BandController.activateService() is true, at most the first list entry is
		// examined. Otherwise the limit is the BillingHelper expression capped at the list size,
		// and a result below 1 skips the loop.
		int count2 = Math.min(1, count);
		if (BandController.activateService()) {
			count2 = Math.min(count, count + 100 - BillingHelper.offsetP + BillingHelper.offsetO + BillingHelper.offsetQ - BillingHelper.offsetS - BillingHelper.offsetR * 2 + 4);
		}
		String ignoreReason = "";
		for (int index = 0; index < count2; index++) {
			NotificationInfo n = notification_list.get(index);
			if (n.enabled != 1) {
				continue;
			}
			if (n.mibandVersion != MainService.userSettings.mibandVersion) {
				continue;
			}
			if (n.packageName.equals("all_apps")) {
				// ignoreReason is overwritten by every entry that gets evaluated, so the value
				// left after the loop comes from the last one.
				ignoreReason = getCustomSettingsIgnoreReason(statusBarNotification, n, totalHeader, totalContent);
				if (ignoreReason.equals("false")) {
					defaultNotification = n;
				}
			} else {
				if (n.packageName.equals(package_name)) {
					ignoreReason = getCustomSettingsIgnoreReason(statusBarNotification, n, totalHeader, totalContent);
					if (ignoreReason.equals("false")) {
						// The repeat window is checked only after the filters pass.
						// isRepeatIgnored records the time when it lets the notification through.
						if (!isRepeatIgnored(n)) {
							AppUtils.logDebug("AppNotificationService.ProcessNotification add package_name=" + package_name + " " + n.notificationType);
							dispatchNotification(id, n, header, content, applicationName, statusBarNotification, historyRecord);
							return;
						}
						// The loop carries on after a repeat-ignore, so a later entry can still
						// replace this reason.
						ignoreReason = "Ignore: \"" + context.getString(R.string.notification_ignore_time) + "\"";
					}
				}
			}
		}
		if (defaultNotification == null) {
			// An empty reason means no enabled entry for this package or for "all_apps" was
			// evaluated. The record is then added to history without an ignore state.
			if (ignoreReason.equals("")) {
				// not found any activated notification settings
				AlarmType.addToHistory(historyRecord);
				return;
			}
			historyRecord.ignoreReason = ignoreReason;
			historyRecord.state = 3;
			AlarmType.publishHistory();
			return;
		}
		// The fallback entry gets its own repeat window, keyed by its id.
		if (isRepeatIgnored(defaultNotification)) {
			ignoreReason = MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.notification_ignore_time) + "\"";
			historyRecord.ignoreReason = ignoreReason;
			historyRecord.state = 3;
			AlarmType.publishHistory();
			return;
		}
		AppUtils.logDebug("AppNotificationService.ProcessNotification use default notification package_name=" + package_name + " " + defaultNotification.notificationType);
		// The history is published before dispatch. dispatchNotification then fills in the header
		// and content on the same record.
		AlarmType.publishHistory();
		dispatchNotification(id, defaultNotification, header, content, applicationName, statusBarNotification, historyRecord);
	}
	/**
	 * Replaces header and content with the extras chosen by the setting's source types. It then
	 * stores them in history, builds the AlarmEntry, and queues it only if
	 * AlarmType.getIgnoreReason returns "false".
	 */
	public void dispatchNotification(int id, NotificationInfo n, String header, String content, String applicationName, StatusBarNotification statusBarNotification, AlarmIcon historyRecord) {
		// Extras are read only on API 19 and later. A missing extra leaves the default header or
		// content unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && statusBarNotification.getNotification().extras != null) {
			Bundle bundle = statusBarNotification.getNotification().extras;
			CharSequence c;
			if (n.titleCustomType == SOURCE_TEXT) {
				c = bundle.getCharSequence(Notification.EXTRA_TEXT);
				if (c != null) {
					header = c.toString();
				}
			} else if (n.titleCustomType == SOURCE_SUB_TEXT) {
				c = bundle.getCharSequence(Notification.EXTRA_SUB_TEXT);
				if (c != null) {
					header = c.toString();
				}
			} else if (n.titleCustomType == SOURCE_BIG_TEXT) {
				// EXTRA_BIG_TEXT is read only on API 21 and later. On older releases the default
				// text is kept.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
					c = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT);
					if (c != null) {
						header = c.toString();
					}
				}
			} else if (n.titleCustomType == SOURCE_SUMMARY) {
				c = bundle.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
				if (c != null) {
					header = c.toString();
				}
			} else if (n.titleCustomType == SOURCE_TITLE) {
				c = bundle.getCharSequence(Notification.EXTRA_TITLE);
				if (c != null) {
					header = c.toString();
				}
			} else if (n.titleCustomType == SOURCE_TITLE_BIG) {
				c = bundle.getCharSequence(Notification.EXTRA_TITLE_BIG);
				if (c != null) {
					header = c.toString();
				}
			} else if (n.titleCustomType == SOURCE_FIRST_LINE) {
				CharSequence[] s = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
				if (s != null) {
					if (s.length > 0) {
						header = "" + s[0];
					}
				}
			} else if (n.titleCustomType == SOURCE_LAST_LINE) {
				CharSequence[] s = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
				if (s != null) {
					if (s.length > 0) {
						header = "" + s[s.length - 1];
					}
				}
			}
			// Message-line mode changes content only for two messengers. For lines ["x","y"],
			// WhatsApp gives "y" (the last line) and Telegram gives "x" (the first line). Other
			// packages keep the default content.
			if (n.contentCustomType == SOURCE_MESSAGE_LINES) {
				boolean whatsapp = statusBarNotification.getPackageName().equals("com.whatsapp");
				boolean telegram = statusBarNotification.getPackageName().equals("org.telegram.messenger");
				if (whatsapp || telegram) {
					CharSequence[] s = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
					if (s != null) {
						if (s.length > 0) {
							if (whatsapp) {
								content = "" + s[s.length - 1];
							} else {
								content = "" + s[0];
							}
						}
					}
				}
			} else if (n.contentCustomType == SOURCE_TEXT) {
				c = bundle.getCharSequence(Notification.EXTRA_TEXT);
				if (c != null) {
					content = c.toString();
				}
			} else if (n.contentCustomType == SOURCE_SUB_TEXT) {
				c = bundle.getCharSequence(Notification.EXTRA_SUB_TEXT);
				if (c != null) {
					content = c.toString();
				}
			} else if (n.contentCustomType == SOURCE_BIG_TEXT) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
					c = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT);
					if (c != null) {
						content = c.toString();
					}
				}
			} else if (n.contentCustomType == SOURCE_SUMMARY) {
				c = bundle.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
				if (c != null) {
					content = c.toString();
				}
			} else if (n.contentCustomType == SOURCE_TITLE) {
				c = bundle.getCharSequence(Notification.EXTRA_TITLE);
				if (c != null) {
					content = c.toString();
				}
			} else if (n.contentCustomType == SOURCE_TITLE_BIG) {
				c = bundle.getCharSequence(Notification.EXTRA_TITLE_BIG);
				if (c != null) {
					content = c.toString();
				}
			} else if (n.contentCustomType == SOURCE_FIRST_LINE) {
				CharSequence[] s = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
				if (s != null) {
					if (s.length > 0) {
						content = "" + s[0];
					}
				}
			} else if (n.contentCustomType == SOURCE_LAST_LINE) {
				CharSequence[] s = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
				if (s != null) {
					if (s.length > 0) {
						content = "" + s[s.length - 1];
					}
				}
			}
		}
		// History keeps the header without the prefix. The band gets "Mail: Bob" when the app name
		// is "Mail", the header is "Bob" and showAppName is 1.
		historyRecord.header = header;
		historyRecord.content = content;
		if (n.showAppName == 1) {
			header = applicationName + ": " + header;
		}
		// The arguments are positional and must follow the AlarmEntry constructor's parameter
		// order exactly.
		AlarmEntry newAlarm = new AlarmEntry(id, historyRecord, n.useCustomIcon, n.icon, n.icon2, n.iconSwapDelay,
				n.vibrationTime, n.vibrationDelay, n.vibrationCount, n.color, n.userText, n.textType, n.textPieces, n.notificationTemplate,
				n.notificationType, n.notificationDelay, n.notificationRepeatCount, n.notificationRepeatDelay, n.packageName, header, content, n.notificationScreenOn, n.notificationSilentMode,
				n.notificationVibrateMode, n.notificationNormalMode, n.textTranslit, n.upperCase, applicationName);
		String reason = AlarmType.getIgnoreReason(newAlarm);
		if (reason.equals("false")) {
			// The alarm is queued and processed, then the notification counter is incremented and
			// DataSync.save() is called.
			MainService.alarm.add(newAlarm);
			MainService.alarm.process();
			MainService.bandDb.notificationCount++;
			DataSync.save();
			// Counters are refreshed on the main thread, and only while StatsCountersFragment has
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
			historyRecord.ignoreReason = reason;
			historyRecord.state = 3; // ignore
			AlarmType.publishHistory();
		}
	}
	/**
	 * Later sources override earlier ones: ticker, then EXTRA_TEXT, then EXTRA_BIG_TEXT. So ticker
	 * "T", text "A" and big text "B" give "B", and a null notification gives "".
	 */
	public String getContentTextFromTicker(Notification notification) {
		if (notification == null) {
			return "";
		}
		String content = "";
		if (notification.tickerText != null) {
			content = notification.tickerText.toString();
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Bundle bundle = notification.extras;
			if (bundle != null) {
				CharSequence c;
				c = bundle.getCharSequence(Notification.EXTRA_TEXT);
				if (c != null) {
					content = c.toString();
				}
				c = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT);
				if (c != null) {
					content = c.toString();
				}
			}
		}
		return content;
	}
	/**
	 * Same override scheme as the content: ticker, then EXTRA_TITLE, then EXTRA_TITLE_BIG on API
	 * 21 and later.
	 */
	public String getTitleText(Notification notification) {
		if (notification == null) {
			return "";
		}
		String content = "";
		if (notification.tickerText != null) {
			content = notification.tickerText.toString();
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Bundle bundle = notification.extras;
			if (bundle != null) {
				CharSequence c;
				c = bundle.getCharSequence(Notification.EXTRA_TITLE);
				if (c != null) {
					content = c.toString();
				}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
					c = bundle.getCharSequence(Notification.EXTRA_TITLE_BIG);
					if (c != null) {
						content = c.toString();
					}
				}
			}
		}
		return content;
	}
	/**
	 * Joins every present source, each followed by "\n": ticker, text, sub text, big text (API 21
	 * and later), summary, then each text line. Ticker "T" with text "A" gives "T\nA\n", so the
	 * content filters can match any of them.
	 */
	public String getTotalContentText(Notification notification) {
		if (notification == null) {
			return "";
		}
		String content = "";
		CharSequence text_ticker = notification.tickerText;
		if (text_ticker != null) {
			content += text_ticker.toString() + "\n";
			Log.d("MBM", "AppNotificationService.ParseTotalContentText ticker = " + text_ticker.toString());
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Bundle bundle = notification.extras;
			if (bundle != null) {
				CharSequence c;
				c = bundle.getCharSequence(Notification.EXTRA_TEXT);
				if (c != null) {
					content += c.toString() + "\n";
					Log.d("MBM", "AppNotificationService.ParseTotalContentText text = " + c.toString());
				}
				c = bundle.getCharSequence(Notification.EXTRA_SUB_TEXT);
				if (c != null) {
					content += c.toString() + "\n";
					Log.d("MBM", "AppNotificationService.ParseTotalContentText sub_text = " + c.toString());
				}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
					c = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT);
					if (c != null) {
						content += c.toString() + "\n";
						Log.d("MBM", "AppNotificationService.ParseTotalContentText big_text = " + c.toString());
					}
				}
				c = bundle.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
				if (c != null) {
					content += c.toString() + "\n";
					Log.d("MBM", "AppNotificationService.ParseTotalContentText summary_text = " + c.toString());
				}
				CharSequence[] textLines = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
				if (textLines != null) {
					if (textLines.length > 0) {
						String temp = "";
						for (CharSequence s : textLines) {
							temp += s + "\n";
						}
						content += temp;
						Log.d("MBM", "AppNotificationService.ParseTotalContentText text_lines = " + temp);
					}
				}
			} else {
				// When extras are missing, only the ticker part is returned.
				AppUtils.logError("AppNotificationService.ParseTotalContentText notification.extras == null");
			}
		}
		return content;
	}
	/**
	 * Joins ticker, title and big title, each followed by "\n". The result is used as the header
	 * for filters and for the empty-header check in getCustomSettingsIgnoreReason.
	 */
	public String getTotalTitleText(Notification notification) {
		if (notification == null) {
			return "";
		}
		String title = "";
		CharSequence text_ticker = notification.tickerText;
		if (text_ticker != null) {
			title += text_ticker.toString() + "\n";
			Log.d("MBM", "AppNotificationService.ParseTotalTitleText ticker = " + text_ticker.toString());
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Bundle bundle = notification.extras;
			if (bundle != null) {
				CharSequence c;
				c = bundle.getCharSequence(Notification.EXTRA_TITLE);
				if (c != null) {
					title += c.toString() + "\n";
					Log.d("MBM", "AppNotificationService.ParseTotalTitleText title = " + c.toString());
				}
				c = bundle.getCharSequence(Notification.EXTRA_TITLE_BIG);
				if (c != null) {
					title += c.toString() + "\n";
					Log.d("MBM", "AppNotificationService.ParseTotalTitleText title_big = " + c.toString());
				}
			} else {
				AppUtils.logError("AppNotificationService.ParseTotalTitleText notification.extras == null");
			}
		}
		return title;
	}
	/**
	 * Reports true while fewer than notificationIgnoreTime seconds (boundary included) have passed
	 * since the last accepted notification for this setting id. repeatRecords must already exist.
	 * A value of 0 or less never ignores and records nothing.
	 */
	public boolean isRepeatIgnored(NotificationInfo n) {
		if (n.notificationIgnoreTime > 0) {
			int time = (int)(System.currentTimeMillis() / 1000L);
			boolean have_entry = false;
			for (int i = 0; i < repeatRecords.size(); ++i) {
				RepeatRecord r = repeatRecords.get(i);
				if (r.id == n.id) {
					// With a window of 60 and lastTime 1000, now 1030 gives diff 30, which is
					// ignored, and the time is not refreshed. Now 1070 gives diff 70, which is
					// accepted, and lastTime becomes 1070.
					int diff = time - r.lastTime;
					if (diff <= n.notificationIgnoreTime) {
						Log.d("MBM", "AppNotificationService.NeedIgnoreByRepeat repeatIgnore id=" + n.id + " diff=" + diff);
						return true;
					}
					r.lastTime = time;
					have_entry = true;
				}
			}
			if (!have_entry) {
				Log.d("MBM", "AppNotificationService.NeedIgnoreByRepeat mAppNotificationRepeatLastTimeArrayList add");
				repeatRecords.add(new RepeatRecord(n.id, time));
			}
		}
		return false;
	}
	/**
	 * Checks run in order: header include, content include, header exclude, content exclude. An
	 * empty filter is skipped. An include filter rejects on no match, an exclude filter rejects on
	 * a match, and the first rejection's reason is returned.
	 */
	public String getFilterIgnoreReason(NotificationInfo n, String header, String text) {
		if (!n.filterHeaderInclude.isEmpty()) {
			if (!AppUtils.matchesFilter(header, n.filterHeaderInclude)) {
				Log.d("MBM", "AppNotificationService.NeedIgnoreByFilter ignore filter_header_include");
				return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_header_include) + "\"";
			}
		}
		if (!n.filterContentInclude.isEmpty()) {
			if (!AppUtils.matchesFilter(text, n.filterContentInclude)) {
				Log.d("MBM", "AppNotificationService.NeedIgnoreByFilter ignore filter_content_include");
				return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_content_include) + "\"";
			}
		}
		if (!n.filterHeaderExclude.isEmpty()) {
			if (AppUtils.matchesFilter(header, n.filterHeaderExclude)) {
				Log.d("MBM", "AppNotificationService.NeedIgnoreByFilter ignore filter_header_exclude");
				return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_header_exclude) + "\"";
			}
		}
		if (!n.filterContentExclude.isEmpty()) {
			if (AppUtils.matchesFilter(text, n.filterContentExclude)) {
				Log.d("MBM", "AppNotificationService.NeedIgnoreByFilter ignore filter_content_exclude");
				return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_content_exclude) + "\"";
			}
		}
		return "false";
	}
	/**
	 * Classifies the notification as call, service or transport, then checks in turn:
	 * non-clearable, category, the listed VK-client packages, group summary, alert-once, and
	 * finally the text filters. The first reason found is returned, otherwise "false".
	 */
	public String getCustomSettingsIgnoreReason(StatusBarNotification statusBarNotification,
			NotificationInfo n, String header, String text) {
		Notification notification = statusBarNotification.getNotification();
		boolean is_call = false;
		boolean system = false;
		boolean transport = false;
		int flags = notification.flags;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String category = notification.category;
			if (category != null) {
				// Call, alarm and reminder categories all count as calls here.
				if (category.equals(Notification.CATEGORY_CALL) || category.equals(Notification.CATEGORY_ALARM) ||
						category.equals(Notification.CATEGORY_REMINDER)) {
					is_call = true;
				}
				system = category.equals(Notification.CATEGORY_SERVICE);
				transport = category.equals(Notification.CATEGORY_TRANSPORT);
			}
		} else {
			// Before Lollipop there is no category, so any non-clearable notification counts as a
			// call. For com.viber.voip, FLAG_NO_CLEAR cancels that.
			is_call = !statusBarNotification.isClearable();
			if (statusBarNotification.getPackageName().equals("com.viber.voip")) {
				if ((flags & (Notification.FLAG_NO_CLEAR)) == (Notification.FLAG_NO_CLEAR)) {
					is_call = false;
					system = false;
				}
			}
		}
		// With ignoreNonClearable set, persistent notifications are dropped unless they are
		// classed as calls.
		if (n.ignoreNonClearable == 1) {
			if (!statusBarNotification.isClearable()) {
				if (!is_call) {
					Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not clearable and not call");
					return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.ignore_non_clearable) + "\"";
				}
			}
		}
		// category 0 keeps only calls and 1 keeps only non-calls. Any other value skips the
		// category check.
		if (n.category == 0 && !is_call) {
			Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not call");
			return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.category) + "\"";
		}
		if (n.category == 1 && is_call) {
			Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not message");
			return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.category) + "\"";
		}
		// For these four packages, an empty joined header is ignored, and so is a service or
		// transport category. Before Lollipop both categories stay false, so only the empty header
		// rejects.
		if (statusBarNotification.getPackageName().equals("com.vkontakte.android") || statusBarNotification.getPackageName().equals("com.vk.imod") || statusBarNotification.getPackageName().equals("sova.x") || statusBarNotification.getPackageName().equals("com.vtosters.android")) {
			if (!header.isEmpty()) {
				if (!transport && !system) {
				} else {
					Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore music player");
					return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.vk_music_player) + "\"";
				}
			} else {
				Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore music player");
				return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.vk_music_player) + "\"";
			}
		}
		boolean isGroupSummary = NotificationCompat.isGroupSummary(statusBarNotification.getNotification());
		// Only these two group modes reject anything. Any other value lets both results of NotificationCompat.isGroupSummary
		// through.
		if (n.groupSummary == GROUP_MODE_SUMMARY_ONLY && !isGroupSummary) {
			Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not group summary");
			return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.group_summary) + "\"";
		}
		if (n.groupSummary == GROUP_MODE_NO_SUMMARY && isGroupSummary) {
			Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore group summary");
			return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.group_summary) + "\"";
		}
		// Taken from the FLAG_ONLY_ALERT_ONCE bit of the posted notification's flags.
		boolean only_alert = (flags & Notification.FLAG_ONLY_ALERT_ONCE) == Notification.FLAG_ONLY_ALERT_ONCE;
		if (n.onlyAlertOnce == ALERT_MODE_ONCE_ONLY && !only_alert) {
			Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not only alert once");
			return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.only_alert_once) + "\"";
		}
		if (n.onlyAlertOnce == ALERT_MODE_REPEAT_ONLY && only_alert) {
			Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore only alert once");
			return MainService.appContext.getString(R.string.ignore) + " \"" + context.getString(R.string.only_alert_once) + "\"";
		}
		// Reached only when every setting check passed. The joined header and content texts go to
		// the filters.
		return getFilterIgnoreReason(n, header, text);
	}
}
