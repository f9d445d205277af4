/*
 * Collects stateless helpers and a little shared state for the rest of the app. Logging sends each
 * message to logcat and, when MainService.userSettings has logFile set to 1, appends it to log.txt
 * under the mibandmaster folder that initStorage creates, so file logging only works once that
 * folder exists. Several helpers read MainService.appContext or userSettings and fall back to a
 * neutral result while those are null. The two UUID template strings must be set before formatUuid
 * and formatAltUuid return anything but null. waitForResponse and notifyLock work as a pair: one
 * thread waits on a shared lock object until another notifies it or the timeout ends.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;

/**
 * Static helpers shared by the whole app: logging, toasts, storage, preference readers,
 * formatting, unit conversion, alarms, contacts and apps, and waiting on GATT notifications.
 */
public final class AppUtils
{
    /**
     * Shared by all four log levels, so one logcat filter on this tag catches every message the
     * app writes.
     */
    private static final String TAG = "MBM";

    /** UUID templates set by BandController.loadConfig; formatUuid/formatAltUuid fill them in. */
    public static String sourceName;
    public static String targetName;

    // ---- logging ----

    public static void logDebug(String msg)
    {
        // String.valueOf turns a null message into the text null before it reaches the platform
        // log.
        Log.d(TAG, String.valueOf(msg));
        // The same message also goes to the file log, which returns at once unless the log_file
        // option is on.
        writeLogFile("D", msg);
    }

    public static void logInfo(String msg)
    {
        Log.i(TAG, String.valueOf(msg));
        writeLogFile("I", msg);
    }

    public static void logWarning(String msg)
    {
        Log.w(TAG, String.valueOf(msg));
        writeLogFile("W", msg);
    }

    public static void logError(String msg)
    {
        Log.e(TAG, String.valueOf(msg));
        writeLogFile("E", msg);
    }

    /** Appends to <storage>/mibandmaster/log.txt when the log_file setting is on. */
    private static synchronized void writeLogFile(String level, String msg)
    {
        // Returns before touching storage while the service has not loaded settings or logFile is
        // anything but 1, so logging done before startup reaches only logcat.
        if (MainService.userSettings == null || MainService.userSettings.logFile != 1) return;
        try {
            // Opens in append mode and reopens the file for every line. The method is synchronized
            // on the class, so lines from concurrent threads are written one at a time. If the
            // mibandmaster folder does not exist yet, the FileWriter throws and the line is
            // dropped.
            FileWriter writer = new FileWriter(new File(getStorageDir() + "/mibandmaster/log.txt"), true);
            // Each line is a local timestamp, the level letter and the message, in the pattern
            // "yyyy-MM-dd HH:mm:ss D text".
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + level + " " + msg + "\n");
            writer.close();
        } catch (Exception e) {
            // Reports through Log.e directly, because logError would call back into this method
            // and fail the same way again.
            Log.e(TAG, "AppUtils.writeLogFile " + e.getMessage());
        }
    }

    public static void logContentValues(ContentValues values, String tag)
    {
        // Builds the tag followed by space-separated key=value pairs in the map's key order, e.g.
        // tag "insert" with steps=100 gives "insert steps=100".
        StringBuilder sb = new StringBuilder(tag);
        for (String key : values.keySet())
            sb.append(' ').append(key).append('=').append(values.get(key));
        logDebug(sb.toString());
    }

    public static String bytesToHex(byte[] bytes)
    {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff turns the signed byte into 0..255 before formatting. Every byte is
        // followed by a space that trim removes at the end, e.g. {0x01, -1} gives "01 FF". An
        // empty array gives "".
        for (byte b : bytes)
            sb.append(String.format("%02X ", b & 0xff));
        return sb.toString().trim();
    }

    // ---- toasts ----

    public static void showToast(final Context context, final String text, final int length)
    {
        if (context == null) return;
        // Posting to the main looper lets background threads call this, because a Toast must be
        // created on a thread with a Looper. The context is held until the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(context, text, length).show();
            }
        });
    }

    public static void showToast(Context context, int resId, int length)
    {
        if (context == null) return;
        // Resolves the string resource on the calling thread, then takes the posting path above.
        showToast(context, context.getString(resId), length);
    }

    public static void showToast(Context context, String text)
    {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    // ---- device, app and permissions ----

    public static String getContextId(Context context)
    {
        // Reads the platform ANDROID_ID secure setting. The context must not be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Names the bands advertise: MI, MI1A, MI1S, MI Band 2, Mi Band 3, Mi Smart Band 4/5/6, ... */
    public static boolean isMiBandName(String name)
    {
        // Trimming and lower-casing make the match ignore case and surrounding blanks. "mi" must
        // match exactly, while the other forms match as prefixes: " MI1S " becomes "mi1s" and
        // passes startsWith("mi1"), but "Mixer" fails all four tests. A null name throws
        // NullPointerException.
        String n = name.trim().toLowerCase(Locale.US);
        return n.equals("mi") || n.startsWith("mi1") || n.startsWith("mi band") || n.startsWith("mi smart band");
    }

    /** The "More" drawer entry links to the Play Store, so it shows only where the Play Store is. */
    public static boolean isMoreEnabled()
    {
        // Simply the inverse of isHuawei().
        return !isHuawei();
    }

    /** A Huawei device without the Play Store: purchases go through the Huawei store. */
    public static boolean isHuawei()
    {
        // Checks the manufacturer first, comparing it case-insensitively with two brand strings.
        // Any other device returns false without a package lookup.
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"honor".equalsIgnoreCase(Build.MANUFACTURER))
            return false;
        // Without an app context the package lookup cannot run, so a matching manufacturer alone
        // counts as true.
        if (MainService.appContext == null) return true;
        try {
            // Probes for the com.android.vending package. If it is installed, the result is false;
            // NameNotFoundException means it is absent, and the result is true.
            MainService.appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** After the permission request of MainActivity: the storage folder can now be made. */
    public static void onPermissionsGranted(Activity activity)
    {
        if (activity == null) return;
        // Creates the folders first, then recreates the activity so its onCreate runs again with
        // storage available.
        initStorage(activity);
        activity.recreate();
    }

    /** Brings the main screen back to the front once the permission screen has closed. */
    public static void openMainActivity(Activity activity)
    {
        if (activity == null) return;
        Intent intent = new Intent(activity, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /** Whether a network connection is up. */
    public static boolean isAvailable()
    {
        if (MainService.appContext == null) return false;
        // A null at any step (no context, no service, no active network) reads as not connected.
        ConnectivityManager cm = (ConnectivityManager) MainService.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Redraws the service's ongoing notification with the current state. */
    public static void refreshStatus()
    {
        // Skips the refresh while the service has not set appContext.
        if (MainService.appContext != null)
            MainService.refreshNotification();
    }

    /** Installer package of this app, "" when unknown. */
    public static String readConfigValue(Context context)
    {
        if (context == null) return "";
        // getInstallerPackageName may return null. Mapping null to "" lets callers compare the
        // result without a null check.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** Fills the template sourceName with the 16-bit id v (4 hex digits); null while it is unset. */
    public static UUID formatUuid(int v)
    {
        if (sourceName == null || sourceName.isEmpty()) return null;
        // Masking with 0xffff keeps the low 16 bits, so 0x12345 becomes "2345". %04x pads with
        // zeros in lower case, so 0x2a gives "002a". That text fills the template through
        // String.format, and the result must parse as a UUID, or UUID.fromString throws
        // IllegalArgumentException.
        return UUID.fromString(String.format(sourceName, String.format("%04x", v & 0xffff)));
    }

    /** Fills the template targetName with the 16-bit id v (4 hex digits); null while it is unset. */
    public static UUID formatAltUuid(int v)
    {
        if (targetName == null || targetName.isEmpty()) return null;
        // Same steps as formatUuid but with targetName, so the caller picks the template by the
        // method it calls.
        return UUID.fromString(String.format(targetName, String.format("%04x", v & 0xffff)));
    }

    // ---- storage and files ----

    public static File getStorageDir()
    {
        // The external storage root. The log, the fw folder and downloads all use paths below it.
        return Environment.getExternalStorageDirectory();
    }

    /** Creates <storage>/mibandmaster and its fw folder, where the database and firmware live. */
    public static void initStorage(Activity activity)
    {
        File folder = new File(getStorageDir(), "mibandmaster/fw");
        // mkdirs creates both mibandmaster and fw in one call, and an existing folder is left
        // alone. A failure is only logged, so later writes into the folder fail on their own.
        if (!folder.exists() && !folder.mkdirs())
            logError("AppUtils.initStorage cannot create " + folder);
    }

    /** A path for a picked file: the file itself, or a copy in the cache for other content. */
    public static String getFilePath(Context context, Uri uri)
    {
        if (uri == null) return null;
        // file URIs already name a real path and are returned as they are, without copying.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        String name = "picked_file";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // Falls back to "picked_file" when the provider gives no cursor, no row, no
            // DISPLAY_NAME column or a null name.
            if (cursor.moveToFirst() && col >= 0 && cursor.getString(col) != null) name = cursor.getString(col);
            cursor.close();
        }
        // new File(name).getName() keeps only the last path segment of the display name, so
        // "a/b.bin" becomes b.bin in the cache directory. A later pick with the same name
        // overwrites the earlier copy.
        File out = new File(context.getCacheDir(), new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            os.close();
            in.close();
        } catch (Exception e) {
            logError("AppUtils.getFilePath " + e.getMessage());
            // Any failure, including a null stream from openInputStream, is logged and returns
            // null, the same result as a null uri.
            return null;
        }
        return out.getPath();
    }

    /** Downloads url into <storage>/mibandmaster/fw/fileName. */
    public static boolean downloadFile(String fileName, String url)
    {
        try {
            // fileName is appended to the fw folder path as given.
            File file = new File(getStorageDir() + "/mibandmaster/fw/" + fileName);
            // Makes the folders again so a download works even if initStorage never ran. The
            // mkdirs result is ignored.
            file.getParentFile().mkdirs();
            // A blocking network call, so it must run off the main thread, where Android throws
            // NetworkOnMainThreadException.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read. Without them, a stalled server could hold the
            // calling thread with no limit.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Only HTTP 200 goes on. Any other code returns false before the target file is
            // created or truncated.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logError("AppUtils.downloadFile " + url + " code=" + connection.getResponseCode());
                connection.disconnect();
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            os.close();
            in.close();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            logError("AppUtils.downloadFile " + url + " " + e.getMessage());
            return false;
        }
    }

    public static long getFileLength(String path)
    {
        // A null path gives 0. File.length also gives 0 for a missing file, so 0 does not tell
        // those cases apart from an empty file.
        return path == null ? 0L : new File(path).length();
    }

    public static long getFileCrc32(String path)
    {
        // Feeds the file in 8 KiB chunks. getValue returns the unsigned 32-bit checksum in a long.
        // Any read error, including a missing file or null path, returns 0.
        CRC32 crc = new CRC32();
        try {
            InputStream in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) crc.update(buf, 0, n);
            in.close();
        } catch (Exception e) {
            logError("AppUtils.getFileCrc32 " + e.getMessage());
            return 0L;
        }
        return crc.getValue();
    }

    // ---- bytes and checksums ----

    /** CRC-16/CCITT (polynomial 0x1021) continued from crc over buf[off..off+len). */
    public static int updateCrc(int crc, byte[] buf, int off, int len)
    {
        // Each byte is XORed into the high byte of the register and then shifted out MSB first
        // eight times, XORing 0x1021 whenever the top bit falls off. Pass the previous result back
        // as crc to checksum a buffer in pieces; the caller chooses the start value. Example: from
        // 0, the single byte 0x01 gives 0x1021.
        for (int i = off; i < off + len; i++) {
            crc ^= (buf[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            // Shifting can push the int past 16 bits, so the mask after each byte keeps the
            // register in 0..0xffff. Only bit 15 is tested, so the extra high bits never change
            // the low result.
            crc &= 0xffff;
        }
        return crc;
    }

    /** CRC-8 (Dallas/Maxim, reflected polynomial 0x8c) as the first band model checks its user info. */
    public static int checksum(byte[] data)
    {
        // Works LSB first: the low bit of crc XOR data decides whether 0x8c is XORed in after crc
        // shifts right. It starts from 0, so an empty array gives 0. Example: the single byte 0x01
        // runs through the eight steps to 0x5e.
        int crc = 0;
        for (byte b : data) {
            int extract = b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                int sum = (crc ^ extract) & 1;
                crc >>= 1;
                if (sum != 0) crc ^= 0x8c;
                extract >>= 1;
            }
        }
        return crc & 0xff;
    }

    public static byte[] intToBytes(int value)
    {
        // Little-endian, lowest byte first, e.g. 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. Each
        // cast keeps only the low 8 bits of its shift.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] shortToBytes(int value)
    {
        // The low two bytes of value, little-endian. Higher bits are dropped, so 0x10203 gives
        // {0x03, 0x02}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** The one-byte header that follows the category byte of an alert packet. */
    public static byte[] buildHeader(int value)
    {
        // Only the low 8 bits survive the cast, e.g. 0x1ff gives the single byte 0xff.
        return new byte[]{(byte) value};
    }

    /** "a.b.c.d" to a number that orders like the version. */
    public static int parseVersion(String version)
    {
        int result = 0;
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < 4; i++) {
            int part = 0;
            if (i < parts.length) {
                try {
                    part = Integer.parseInt(parts[i].replaceAll("[^0-9]", ""));
                } catch (NumberFormatException e) {
                    part = 0;
                }
            }
            result = (result << 8) | (part & 0xff);
        }
        return result;
    }

    // ---- preference readers ----

    /** An int from a preference stored as int, long, String (EditText/List) or boolean. */
    public static int getIntPreference(SharedPreferences prefs, String key, int def)
    {
        // Reads the raw map so a value stored under any type can be converted; getInt on a key
        // stored as a String would throw ClassCastException. Longs and Floats are narrowed by cast
        // (2.9f gives 2), booleans become 1/0, and Strings are trimmed and parsed. A missing key
        // or unparsable text gives def.
        Object value = prefs.getAll().get(key);
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof Long) return (int) (long) (Long) value;
        if (value instanceof Float) return (int) (float) (Float) value;
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static float getFloatPreference(SharedPreferences prefs, String key, float def)
    {
        Object value = prefs.getAll().get(key);
        if (value instanceof Float) return (Float) value;
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof Long) return (Long) value;
        if (value instanceof String) {
            try {
                // Accepts a decimal comma, so " 72,5 " parses as 72.5. Booleans fall through to
                // def.
                return Float.parseFloat(((String) value).trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static long getLongPreference(SharedPreferences prefs, String key, long def)
    {
        Object value = prefs.getAll().get(key);
        // Has no Float or Boolean branch, so values stored as those types give def.
        if (value instanceof Long) return (Long) value;
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** A checkbox preference as 1/0; def is the 1/0 default. */
    public static int getBooleanPreferenceAsInt(SharedPreferences prefs, String key, int def)
    {
        Object value = prefs.getAll().get(key);
        // An Integer counts as 1 for any nonzero value. A String counts as 1 only for "true" in
        // any case or exactly "1", so "yes" or " 1" give 0 rather than def.
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        if (value instanceof Integer) return (Integer) value != 0 ? 1 : 0;
        if (value instanceof String) return "true".equalsIgnoreCase((String) value) || "1".equals(value) ? 1 : 0;
        return def;
    }

    /** The platform time picker misbehaves on Android 5.x; the wheel picker is used there. */
    public static boolean useWheelTimePicker()
    {
        // Exactly API levels 21 and 22; every other level uses the platform picker.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    // ---- time and date ----

    /** Hour of a "HH:mm" text. */
    public static int parseHour(String time)
    {
        try {
            // Malformed input (null, empty, non-numeric) gives 0 instead of throwing, e.g. "7:05"
            // gives 7. There is no range check, so "25:99" gives 25.
            return Integer.parseInt(time.split(":")[0].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Minute of a "HH:mm" text. */
    public static int parseMinute(String time)
    {
        try {
            // Text without a colon throws ArrayIndexOutOfBoundsException, which is caught and
            // returns 0. "07:5" gives 5.
            return Integer.parseInt(time.split(":")[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatTime(int hour, int minute)
    {
        // Zero-padded with Locale.US so the digits stay ASCII in any device locale, e.g. (7, 5)
        // gives "07:05". The values are not range-checked.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** "HH:mm" of a unix time in seconds. */
    public static String formatTime(int unixSeconds)
    {
        // Multiplying by 1000L in long avoids int overflow. The time is formatted in the device's
        // default time zone.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(unixSeconds * 1000L));
    }

    /** The time offsetMinutes after hour:minute. */
    public static String formatTimeWithOffset(int hour, int minute, int offsetMinutes)
    {
        // Works in minutes of the day. Java's % can return a negative value, so adding 1440 and
        // applying % again wraps the result into 0..1439. Example: 00:10 with -30 gives
        // (10-30)%1440 = -20, plus 1440 is 1420, which is 23:40.
        int total = ((hour * 60 + minute + offsetMinutes) % 1440 + 1440) % 1440;
        return formatTime(total / 60, total % 60);
    }

    /** Start of the smart wake-up window: smartMinutes before hour:minute. */
    public static String formatSmartStartTime(int hour, int minute, int smartMinutes)
    {
        // For example, 07:00 with 30 smart minutes gives 06:30. A window that crosses midnight
        // wraps as formatTimeWithOffset does.
        return formatTimeWithOffset(hour, minute, -smartMinutes);
    }

    public static String formatDate(int unixSeconds)
    {
        // Same long conversion and default time zone as formatTime(int).
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(unixSeconds * 1000L));
    }

    public static String formatDateTime(int unixSeconds)
    {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(unixSeconds * 1000L));
    }

    public static String getCurrentTimeText()
    {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    public static String formatSteps(int steps)
    {
        // Uses the device locale's digit grouping, so 12345 shows as 12,345 in an English locale.
        return NumberFormat.getIntegerInstance().format(steps);
    }

    /** Short weekday names of the set bits: bit 0 = Monday ... bit 6 = Sunday. */
    public static String getDaysSummary(Context context, int days)
    {
        // getShortWeekdays is indexed by the Calendar day constants, not from 0. The order array
        // maps bit i to the right entry. Example: bits 0 and 6 give "Mon, Sun" in an English
        // locale, and 0 gives "".
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((days & (1 << i)) == 0) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(names[order[i]]);
        }
        return sb.toString();
    }

    /** Reminder days: bit 5 = Monday ... bit 11 = Sunday. */
    public static String getRemindersSummary(Context context, int days)
    {
        // Shifting down by 5 puts the Monday bit at bit 0. Bits below 5 are discarded, and bits
        // above 11 fall outside the 7-bit loop, so 1 << 5 gives Monday alone.
        return getDaysSummary(context, days >> 5);
    }

    /** Whether h:m lies in [sh:sm, eh:em]; the window may wrap over midnight. */
    public static boolean isInTimeRange(int h, int m, int sh, int sm, int eh, int em)
    {
        // Compares minutes since midnight, with both ends inclusive. When start is after end the
        // window wraps: for 22:00 to 06:00, 23:30 (1410 >= 1320) and 05:00 (300 <= 360) are
        // inside, while 12:00 is not. Equal start and end match only that minute.
        int t = h * 60 + m;
        int start = sh * 60 + sm;
        int end = eh * 60 + em;
        if (start <= end) return t >= start && t <= end;
        return t >= start || t <= end;
    }

    public static int getAge(Calendar birth)
    {
        // The year difference, minus one while this year's birthday, compared by day of year, has
        // not come yet.
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    // ---- units ----

    public static float kilogramsToPounds(float kg)
    {
        return kg * 2.2046226f;
    }

    public static float poundsToKilograms(float lbs)
    {
        return lbs / 2.2046226f;
    }

    /** Kilocalories burnt by walking the steps at the weight in kg. */
    public static int calculateCalories(int steps, float weightKg)
    {
        // A fixed rate of 0.0005 kcal per step per kg, rounded, e.g. 10000 steps at 70 kg gives
        // 350.
        return Math.round(steps * weightKg * 0.0005f);
    }

    /** Metres walked: a step is about 0.415 of the height in cm. */
    public static int calculateDistance(int steps, int heightCm)
    {
        // Step length in metres is heightCm * 0.415 / 100. Example: 10000 steps at 175 cm gives
        // 7262.5, which rounds to 7263.
        return Math.round(steps * heightCm * 0.415f / 100f);
    }

    public static float metersToMiles(float meters)
    {
        // Divides by the international mile of 1609.344 m.
        return meters / 1609.344f;
    }

    // ---- apps and contacts ----

    public static String getAppName(Context context, String packageName)
    {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            // For a package that cannot be found, returns the package name itself as the label.
            return packageName;
        }
    }

    public static Drawable getAppIcon(Context context, String packageName)
    {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            // Returns null when the package cannot be found, so callers must handle a missing
            // icon.
            return null;
        }
    }

    /** Launchable apps (all installed apps when showAll), sorted by name. */
    public static ArrayList<AppInfo> getInstalledApps(Context context, boolean showAll)
    {
        PackageManager pm = context.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Unless showAll is set, apps with no launch intent are skipped.
            if (!showAll && pm.getLaunchIntentForPackage(info.packageName) == null) continue;
            String name = pm.getApplicationLabel(info).toString();
            // Insertion sort by label, ignoring case: i ends at the first name not less than the
            // new one. names and apps are inserted at the same index, so they stay parallel. A new
            // label equal to an existing one goes before it. The work grows with the square of the
            // app count.
            int i = 0;
            while (i < names.size() && names.get(i).compareToIgnoreCase(name) < 0) i++;
            names.add(i, name);
            apps.add(i, new AppInfo(name, info.packageName));
        }
        return apps;
    }

    /** Contacts with a phone number: lookup key, name and number. */
    public static ArrayList<ContactItem> loadContacts(Context context)
    {
        ArrayList<ContactItem> items = new ArrayList<>();
        // Rows come from the phone data table, so a contact with two numbers appears twice. The
        // provider sorts them by display name. The getString indexes follow the projection order.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) return items;
        while (cursor.moveToNext())
            items.add(new ContactItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        cursor.close();
        return items;
    }

    /** Lookup key of the contact with this number, null if none. */
    public static String findContactId(Context context, String number)
    {
        if (number == null || number.isEmpty()) return null;
        // Uri.encode keeps characters such as + and # from breaking the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
        if (cursor == null) return null;
        // Only the first match is used when several contacts share the number.
        String key = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return key;
    }

    /** Display name of the contact with this lookup key, null if none. */
    public static String findContactName(Context context, String lookupKey)
    {
        if (lookupKey == null || lookupKey.isEmpty()) return null;
        // A lookup URI built from the key alone lets the provider find the contact by its lookup
        // key.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor == null) return null;
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    /** The number with all but its last three digits hidden, for logs. */
    public static String maskNumber(String number)
    {
        if (number == null) return "null";
        StringBuilder sb = new StringBuilder(number);
        // Masks only digits before the last three characters. Separators and the final three
        // characters stay visible, e.g. "12-34567" gives "**-**567". Text of three characters or
        // fewer is returned unchanged.
        for (int i = 0; i < sb.length() - 3; i++)
            if (Character.isDigit(sb.charAt(i))) sb.setCharAt(i, '*');
        return sb.toString();
    }

    // ---- notification text ----

    /** Whether text holds one of the comma separated words of filter (a normalizeFilter result). */
    public static boolean matchesFilter(String text, String filter)
    {
        if (text == null || filter == null) return false;
        // Lower-cases only the text, so the filter words must already be lower case, as
        // normalizeFilter makes them. Words match as substrings, so "bank" matches "Banking".
        // Empty entries are skipped because "" is contained in every string.
        String lower = text.toLowerCase();
        for (String word : filter.split(",")) {
            if (!word.isEmpty() && lower.contains(word)) return true;
        }
        return false;
    }

    /** Lower case, comma separated words without surrounding blanks or empty entries. */
    public static String normalizeFilter(String filter)
    {
        if (filter == null) return "";
        StringBuilder sb = new StringBuilder();
        // For example, " Foo, ,BAR " gives "foo,bar", and null gives "".
        for (String word : filter.toLowerCase().split(",")) {
            String w = word.trim();
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(w);
        }
        return sb.toString();
    }

    /** Drops characters the band cannot show (control characters and those outside the BMP). */
    public static String normalize(String text)
    {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Skipping both halves of every surrogate pair removes all characters above the BMP,
            // such as emoji. Other control characters, including tab and carriage return, become
            // spaces; newlines are kept.
            if (Character.isSurrogate(c)) continue;
            if (Character.isISOControl(c)) {
                if (c == '\n') sb.append(c);
                else sb.append(' ');
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Parallel tables: the letter at index i of CYRILLIC maps to LATIN[i], so both must keep the
     * same length and order. An empty LATIN entry drops the letter.
     */
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяєіїґ";
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
            "r", "s", "t", "u", "f", "h", "ts", "ch", "sh", "sch", "", "y", "", "e", "yu", "ya", "ye", "i", "yi", "g"};

    /** Cyrillic letters to Latin ones. */
    public static String transliterate(String text)
    {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Looks up the lower-case form. For an upper-case source letter only the first Latin
            // letter is capitalised, so "sch" becomes "Sch". Characters not in the table pass
            // through unchanged.
            char lower = Character.toLowerCase(c);
            int idx = CYRILLIC.indexOf(lower);
            if (idx < 0) {
                sb.append(c);
                continue;
            }
            String latin = LATIN[idx];
            if (c != lower && !latin.isEmpty())
                latin = Character.toUpperCase(latin.charAt(0)) + latin.substring(1);
            sb.append(latin);
        }
        return sb.toString();
    }

    public static boolean isNotificationListenerEnabled(Context context)
    {
        // The secure setting lists enabled listener components in one string, and the check looks
        // for this package name as a substring of it.
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return enabled != null && enabled.contains(context.getPackageName());
    }

    // ---- alarms ----

    private static PendingIntent receiverIntent(Context context, Class<?> receiver)
    {
        // Uses request code 0 and no flags, so a given receiver class yields the same
        // PendingIntent each time. scheduleAlarm therefore replaces, and cancelAlarm removes, the
        // single alarm for that receiver.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), 0);
    }

    public static void cancelAlarm(Context context, Class<?> receiver)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) alarmManager.cancel(receiverIntent(context, receiver));
    }

    /** Wakes the receiver at triggerAtMillis (wall clock), also in idle mode. */
    public static void scheduleAlarm(Context context, Class<?> receiver, long triggerAtMillis)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        PendingIntent intent = receiverIntent(context, receiver);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older levels use
        // setExact. RTC_WAKEUP takes a wall-clock time in ms, e.g. System.currentTimeMillis() +
        // 60000 for one minute ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
    }

    /** Whether the interval sync is on and its interval has passed since the last sync. */
    public static boolean shouldSyncNow()
    {
        // intervalSync is compared in minutes and lastSyncTime in seconds, hence the * 60L. A
        // value of 0 or less turns the check off. Example: an interval of 30 and a last sync 1900
        // s ago give 1900 >= 1800, so the result is true.
        if (MainService.userSettings == null || MainService.userSettings.intervalSync <= 0) return false;
        long now = System.currentTimeMillis() / 1000L;
        return now - MainService.userSettings.lastSyncTime >= MainService.userSettings.intervalSync * 60L;
    }

    // ---- phone ringer ----

    /** Whether the phone is silenced (ringer not normal). */
    public static boolean getSilentModeValue()
    {
        if (MainService.appContext == null) return false;
        AudioManager audioManager = (AudioManager) MainService.appContext.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate counts as silenced as well, since any mode other than RINGER_MODE_NORMAL returns
        // true.
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public static void enableSilentMode()
    {
        setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public static void disableSilentMode()
    {
        setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    private static void setRingerMode(int mode)
    {
        if (MainService.appContext == null) return;
        AudioManager audioManager = (AudioManager) MainService.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        try {
            // Setting the mode can throw SecurityException when Do Not Disturb access is not
            // granted. The exception is logged, and the ringer keeps its previous mode.
            audioManager.setRingerMode(mode);
        } catch (SecurityException e) {
            logError("AppUtils.setRingerMode " + e.getMessage());
        }
    }

    // ---- threads and GATT waits ----

    public static void sleepMillis(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits on lock until notifyLock(lock) or the timeout. */
    public static void waitForResponse(Object lock, long timeoutMillis)
    {
        // With no lock there is nothing to be woken by, so the call becomes a plain sleep for the
        // full timeout.
        if (lock == null) {
            sleepMillis(timeoutMillis);
            return;
        }
        synchronized (lock) {
            try {
                // wait releases the monitor while waiting. It returns on notifyLock, on timeout or
                // on a spurious wakeup, and the caller cannot tell which, so it must check its own
                // state afterwards. A notify sent before the wait starts is lost, and a timeout of
                // 0 waits with no limit.
                lock.wait(timeoutMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void notifyLock(Object lock)
    {
        if (lock == null) return;
        synchronized (lock) {
            // Wakes every thread waiting on this same lock object. With no thread waiting, the
            // call has no effect.
            lock.notifyAll();
        }
    }
}
