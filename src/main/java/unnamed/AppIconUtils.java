package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.HashMap;

/**
 * The band's notification icons: the icon value is the index into ICONS (drawable) and
 * ICON_VIEWS (the icon's view in the icon chooser dialog).
 */
public class AppIconUtils {
    public static int[] ICONS = {
            R.drawable.band_icon_0, R.drawable.band_icon_1, R.drawable.band_icon_2, R.drawable.band_icon_3,
            R.drawable.band_icon_4, R.drawable.band_icon_5, R.drawable.band_icon_6, R.drawable.band_icon_7,
            R.drawable.band_icon_8, R.drawable.band_icon_9, R.drawable.band_icon_10, R.drawable.band_icon_11 };
    public static int[] ICON_VIEWS = {
            R.id.band_icon_0, R.id.band_icon_1, R.id.band_icon_2, R.id.band_icon_3,
            R.id.band_icon_4, R.id.band_icon_5, R.id.band_icon_6, R.id.band_icon_7,
            R.id.band_icon_8, R.id.band_icon_9, R.id.band_icon_10, R.id.band_icon_11 };

    // Icon values of the apps that have their own icon on the band
    public static int ICON_APP = 0;
    public static int ICON_MESSAGE = 1;
    public static int ICON_CALL = 2;
    public static int ICON_MAIL = 3;
    public static int ICON_CALENDAR = 4;
    public static int ICON_WHATSAPP = 5;
    public static int ICON_TELEGRAM = 6;
    public static int ICON_FACEBOOK = 7;
    public static int ICON_TWITTER = 8;
    public static int ICON_INSTAGRAM = 9;
    public static int ICON_SKYPE = 10;
    public static int ICON_VIBER = 11;

    /** The drawable of a band icon value; an unknown value gives the generic app icon. */
    public static Drawable loadIcon(Context context, int icon) {
        if (icon < 0 || icon >= ICONS.length) {
            icon = ICON_APP;
        }
        return ContextCompat.getDrawable(context, ICONS[icon]);
    }

    /** Tints an icon for the current theme, in place, and returns it. */
    public static Drawable tintForTheme(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        drawable.setColorFilter(MainActivity.lightTheme ? 0xFF616161 : Color.WHITE, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** The band icon value of an app, or -1 when the app has no icon of its own. */
    public static int getIconIdForPackage(String packageName) {
        if (packageName == null) {
            return -1;
        }
        switch (packageName) {
            case "com.android.mms":
            case "com.google.android.apps.messaging":
            case "com.samsung.android.messaging":
                return ICON_MESSAGE;
            case "com.android.email":
            case "com.google.android.gm":
                return ICON_MAIL;
            case "com.google.android.calendar":
            case "com.android.calendar":
                return ICON_CALENDAR;
            case "com.whatsapp":
                return ICON_WHATSAPP;
            case "org.telegram.messenger":
                return ICON_TELEGRAM;
            case "com.facebook.katana":
            case "com.facebook.orca":
                return ICON_FACEBOOK;
            case "com.twitter.android":
                return ICON_TWITTER;
            case "com.instagram.android":
                return ICON_INSTAGRAM;
            case "com.skype.raider":
                return ICON_SKYPE;
            case "com.viber.voip":
                return ICON_VIBER;
            default:
                return -1;
        }
    }

    /** View id in the icon chooser dialog to icon value. */
    public static HashMap<Integer, Integer> getIconMap() {
        HashMap<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < ICON_VIEWS.length; i++) {
            map.put(ICON_VIEWS[i], i);
        }
        return map;
    }
}
