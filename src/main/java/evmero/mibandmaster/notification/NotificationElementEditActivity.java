/*
 * Preference screen for editing one element of NotificationTemplateActivity.elements, chosen by
 * the "position" intent extra. onCreate binds the element. onResult copies its fields into the
 * preferences and shows only those that fit the element type. Each preference change writes every
 * field back to the element, rebuilds the template string and reloads the screen. The check action
 * sends the element to the band on a background thread as a test, and delete removes it from the
 * shared list. On destroy, the template string and list are refreshed if the template screen still
 * holds a context.
 */
package evmero.mibandmaster.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.preference.CheckBoxPreference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.ColorPreference;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppIconUtils;
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.MiBandAlertUtil;
import unnamed.NotificationElement;
import androidx.preference.PreferenceScreen;

public class NotificationElementEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
    public Context appContext;

    /**
     * The object taken from the shared elements list, not a copy, so every write here changes the
     * template directly; stays null if onCreate could not bind it.
     */
    public NotificationElement notificationElement;

    @Override public void onPreCreate(Bundle savedInstanceState)
    {
        setListener(this);
        setToolbarTitle("--");
        setRootKey("notification_element");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    /**
     * Pushes the element's values into the preferences, hides all of them, then reveals only the
     * group for its type. isInit is not read.
     */
    @Override
    public void onResult(boolean isInit)
    {
        // Null when onCreate returned early because of a missing extra or an out-of-range
        // position.
        if (notificationElement == null)
        {
            AppUtils.logError("NotificationElementEditActivity.onCreatePreferences mNotificationElement == null");
            return;
        }

        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) return;

        // The casts assume each key exists in the screen with this preference class; a missing key
        // would throw here.
        IconPreference iconPref = (IconPreference) screen.findPreference("icon");
        iconPref.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(appContext, notificationElement.icon)));
        iconPref.setValue(notificationElement.icon);

        IntEditTextPreference vibrationPref = (IntEditTextPreference) screen.findPreference("vibration");
        // Numeric fields are shown through their string form in the text-based int preferences.
        vibrationPref.setText(String.valueOf(notificationElement.vibration));

        IntEditTextPreference delayPref = (IntEditTextPreference) screen.findPreference("delay");
        delayPref.setText(String.valueOf(notificationElement.delay));

        CustomEditTextPreference textPref = (CustomEditTextPreference) screen.findPreference("text");
        textPref.setText(notificationElement.text);

        CheckBoxPreference textTypePref = (CheckBoxPreference) screen.findPreference("text_type");
        // variant is stored as an int, and only 1 counts as checked.
        textTypePref.setChecked(notificationElement.variant == 1);

        IntEditTextPreference piecesPref = (IntEditTextPreference) screen.findPreference("text_pieces");
        piecesPref.setText(String.valueOf(notificationElement.value));

        ColorPreference colorPref = (ColorPreference) screen.findPreference("color");
        colorPref.setValue(notificationElement.color);

        // Set element visibility
        iconPref.setVisible(false);
        vibrationPref.setVisible(false);
        delayPref.setVisible(false);
        textPref.setVisible(false);
        textTypePref.setVisible(false);
        piecesPref.setVisible(false);
        colorPref.setVisible(false);
        // TEXT shows the text plus the text-type box, and NUMBER and RESOURCE share the pieces
        // count plus that box. NEXT, MUTE and any type not listed keep everything hidden, which
        // matches the no-params title set in onCreate.
        if (notificationElement.type == NotificationTemplateActivity.TYPE_ICON)
        {
            iconPref.setVisible(true);
        }
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_VIBRATION)
        {
            vibrationPref.setVisible(true);
        }
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_DELAY)
        {
            delayPref.setVisible(true);
        }
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_TEXT)
        {
            textPref.setVisible(true);
            textTypePref.setVisible(true);
        }
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_NUMBER || notificationElement.type == NotificationTemplateActivity.TYPE_RESOURCE)
        {
            piecesPref.setVisible(true);
            textTypePref.setVisible(true);
        }
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_COLOR)
        {
            colorPref.setVisible(true);
        }
    }

    /**
     * Summaries show the current text with a unit string, e.g. a vibration text of 200 becomes
     * "200 " followed by the ms string.
     */
    @Override
    public void onReset()
    {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) return;

        IntEditTextPreference vibrationPref = (IntEditTextPreference) screen.findPreference("vibration");
        vibrationPref.setSummary(vibrationPref.getText() + " " +  getString(R.string.ms));

        IntEditTextPreference delayPref = (IntEditTextPreference) screen.findPreference("delay");
        delayPref.setSummary(delayPref.getText() + " " + getString(R.string.ms));

        IntEditTextPreference piecesPref = (IntEditTextPreference) screen.findPreference("text_pieces");
        piecesPref.setSummary(piecesPref.getText() + " " + getString(R.string.pieces));
    }

    /**
     * Every field is re-read whatever key s changed, so the element always mirrors the whole
     * preference set. Each one falls back to its Constants default when unset.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String s)
    {
        if (notificationElement == null)
        {
            AppUtils.logError("NotificationElementEditActivity.onPreferenceSettingsChanged mNotificationElement == null");
            return;
        }
        notificationElement.icon = AppUtils.getIntPreference(sharedPreferences, "icon", Constants.DEFAULT_ICON);
        notificationElement.vibration = AppUtils.getIntPreference(sharedPreferences, "vibration", Constants.DEFAULT_VIBRATION);
        notificationElement.delay = AppUtils.getIntPreference(sharedPreferences, "delay", Constants.DEFAULT_DELAY);
        notificationElement.text = sharedPreferences.getString("text", Constants.DEFAULT_TEXT);
        // The checkbox boolean becomes an int here; onResult treats only 1 as checked, so the
        // round trip keeps the state.
        notificationElement.variant = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type", Constants.DEFAULT_TEXT_TYPE);
        notificationElement.value = AppUtils.getIntPreference(sharedPreferences, "text_pieces", Constants.DEFAULT_TEXT_PIECES);
        notificationElement.color = AppUtils.getIntPreference(sharedPreferences, "color", Constants.DEFAULT_COLOR);

        // The template string is regenerated first, then the screen is reloaded from the element
        // and the summaries are refreshed.
        NotificationTemplateActivity.updateTemplateString();
        onResult(false);
        onReset();
    }

    /**
     * Both "type" and "position" extras are required, with -1 marking a missing one. On any early
     * return notificationElement stays null, so onResult, onPreferenceChanged and the check action
     * do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        Intent intent = getIntent();
        if (intent != null)
        {
            // The type extra only picks the toolbar title; the visibility and send logic use the
            // bound element's own type.
            int type = intent.getIntExtra("type", -1);
            if (type == -1)
            {
                AppUtils.logError("NotificationElementEditActivity.onCreate type == -1");
                return;
            }

            int position = intent.getIntExtra("position", -1);
            if (position == -1)
            {
                AppUtils.logError("NotificationElementEditActivity.onCreate position == -1");
                return;
            }

            try
            {
                // An out-of-range position is caught and logged instead of crashing the screen.
                notificationElement = NotificationTemplateActivity.elements.get(position);
            }
            catch (IndexOutOfBoundsException e)
            {
                AppUtils.logError("NotificationElementEditActivity.onCreate IndexOutOfBoundsException " + e.toString());
                return;
            }

            // NEXT and MUTE carry no editable fields, so the title says there are no parameters.
            if (type == NotificationTemplateActivity.TYPE_NEXT || type == NotificationTemplateActivity.TYPE_MUTE) setToolbarTitle(getString(R.string.no_params));
            else setToolbarTitle(getString(R.string.params));
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The menu holds the check and delete actions handled in onOptionsItemSelected.
        inflater.inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A non-null template context is taken as a sign that the template screen can still be
        // refreshed after edits or a delete.
        if (NotificationTemplateActivity.mContext != null)
        {
            NotificationTemplateActivity.updateTemplateString();
            NotificationTemplateActivity.updateListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.toolbar_action_check:
            {
                // The connection is checked on the UI thread before any work starts; returning
                // true still consumes the tap.
                if (notificationElement == null || MainService.bandManager.checkConnection() == false) return true;

                // Sends to the band run on a separate thread, outside the UI thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Text type from preference selects the alert marker
                        byte alertMarker = notificationElement.variant == 1 ? MiBandAlertUtil.textAlertMarker : MiBandAlertUtil.callAlertMarker;

                        // Each branch sends a test for one element type; a type with no branch
                        // sends nothing.
                        if (notificationElement.type == NotificationTemplateActivity.TYPE_ICON)
                        {
                            MainService.bandManager.alertUtil.sendIconById(notificationElement.icon);
                        }
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_VIBRATION)
                        {
                            MainService.bandManager.alertUtil.sendCustomAlert(notificationElement.vibration, 0, 1);
                        }
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_TEXT)
                        {
                            // The Mi Band 2 family takes only the text; other bands also get a
                            // title and the template's package name.
                            if (MainService.bandManager.isMiBand2Family())
                            {
                                MainService.bandManager.alertUtil.sendTextAlertMiBand2(alertMarker, notificationElement.text, NotificationTemplateActivity.textTranslit, NotificationTemplateActivity.upperCase);
                            }
                            else
                            {
                                // With the text marker, the element text doubles as the title;
                                // with the call marker, a fixed sample title is used.
                                String title = alertMarker == MiBandAlertUtil.textAlertMarker ? notificationElement.text : "User text";
                                MainService.bandManager.alertUtil.sendTextAlert(alertMarker, title, notificationElement.text, NotificationTemplateActivity.packageName, NotificationTemplateActivity.textTranslit, NotificationTemplateActivity.upperCase, -1);
                            }
                        }
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_NUMBER)
                        {
                            // value is the pieces count; the sample header depends on whether the
                            // template is in single mode.
                            String header = NotificationTemplateActivity.notificationType == NotificationTemplateActivity.MODE_SINGLE ? "header" : "Alex Demo";
                            MainService.bandManager.alertUtil.sendTextAlertPieces(alertMarker, header, notificationElement.value, NotificationTemplateActivity.textTranslit, NotificationTemplateActivity.upperCase);

                        }
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_RESOURCE)
                        {
                            // RESOURCE works like NUMBER but sends a content sample instead of a
                            // header sample.
                            String content = NotificationTemplateActivity.notificationType == NotificationTemplateActivity.MODE_SINGLE ? "content" : "Hello!";
                            MainService.bandManager.alertUtil.sendTextAlertPieces(alertMarker, content, notificationElement.value, NotificationTemplateActivity.textTranslit, NotificationTemplateActivity.upperCase);
                        }
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_BLANK)
                        {
                            String header = "Hello!";
                            String content = "Alex Demo";
                            // In single mode the header and content samples are swapped, and in
                            // double mode the header is empty. BLANK always uses the call marker,
                            // whatever variant is.
                            if (NotificationTemplateActivity.notificationType == NotificationTemplateActivity.MODE_SINGLE)
                            {
                                content = "header";
                                header = "content";
                            }
                            else if (NotificationTemplateActivity.notificationType == NotificationTemplateActivity.MODE_DOUBLE) header = "";
                            MainService.bandManager.alertUtil.sendTextAlert(MiBandAlertUtil.callAlertMarker, content, header, NotificationTemplateActivity.packageName, NotificationTemplateActivity.textTranslit, NotificationTemplateActivity.upperCase, -1);
                        }
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_NEXT)
                        {
                            MainService.bandManager.alertUtil.sendHighlightAlert();
                        }
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_MUTE)
                        {
                            MainService.bandManager.alertUtil.sendCallAlert();
                        }
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_COLOR)
                        {
                            MainService.bandManager.alertUtil.sendColorAlert(notificationElement.color);
                        }
                    }
                }).start();

                return true;
            }
            case R.id.toolbar_action_delete:
            {
                // finish leads to onDestroy, which also refreshes the template list once this
                // element is gone.
                NotificationTemplateActivity.elements.remove(notificationElement);
                NotificationTemplateActivity.updateTemplateString();
                finish();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        // Reached only by the delete case; the check case has already returned.
        return true;
    }
}
