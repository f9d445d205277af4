/*
 * Builds the settings screen from two parallel arrays: string ids for the list rows and activity
 * classes to open. A tap at position i starts SCREENS[i]. Four check boxes in the same layout are
 * bound straight to fields of MainService.userSettings. Each change is written through
 * SettingsDatabase.updateSettings.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.ConnectionDebugPopup;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.notification.NotificationDebugActivity;
import evmero.mibandmaster.heartrate.HeartrateSettingsActivity;
import evmero.mibandmaster.settings.GoogleFitSyncActivity;
import evmero.mibandmaster.settings.MiBandSettingsActivity;
import evmero.mibandmaster.settings.SearchSettingsActivity;
import evmero.mibandmaster.settings.UiSettingsActivity;
import evmero.mibandmaster.settings.UserInfoSettingsActivity;

/**
 * The settings hub of the drawer: one row per settings screen, a tap opens it.
 */
public class SettingsFragment extends Fragment {
    /**
     * TITLES and SCREENS must keep the same length and order. A title without a matching screen
     * throws an index error on tap, and a swapped entry opens the wrong screen.
     */
    public static final int[] TITLES = {R.string.miband_settings, R.string.user_info, R.string.ui_settings,
            R.string.heartrate_settings, R.string.google_fit_sync, R.string.search_band, R.string.notification_debug,
            R.string.connection_debug};
    public static final Class<?>[] SCREENS = {MiBandSettingsActivity.class, UserInfoSettingsActivity.class,
            UiSettingsActivity.class, HeartrateSettingsActivity.class, GoogleFitSyncActivity.class,
            SearchSettingsActivity.class, NotificationDebugActivity.class, ConnectionDebugPopup.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // The ids are resolved to text here, because the ArrayAdapter needs Strings.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = (ListView) view.findViewById(R.id.settings_list);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position indexes SCREENS directly, which is why the two arrays must
                // match.
                startActivity(new Intent(getContext(), SCREENS[position]));
            }
        });
        // Each id here must be one of the four that bindSetting checks. An unknown id falls
        // through to the logFile field.
        for (int id : new int[]{R.id.setting_check_update_app, R.id.setting_discovery_on_connect, R.id.setting_realtime_steps,
                R.id.setting_log_file}) {
            bindSetting((CheckBox) view.findViewById(id));
        }
        return view;
    }

    /** The general settings that no other screen edits: each box shows its column and a change is stored at once. */
    public void bindSetting(CheckBox box) {
        final SettingsInfo s = MainService.userSettings;
        // Before the settings row is loaded, the box is shown disabled and gets no listener, so it
        // cannot write.
        if (s == null) {
            box.setEnabled(false);
            return;
        }
        final int id = box.getId();
        // The chained choice reads the field for this box; any id not matched earlier maps to
        // logFile. For example, the realtime box shows checked only when realtimeSteps is 1.
        box.setChecked((id == R.id.setting_check_update_app ? s.checkUpdateApp : id == R.id.setting_discovery_on_connect
                ? s.discoveryOnConnect : id == R.id.setting_realtime_steps ? s.realtimeSteps : s.logFile) == 1);
        // The listener is attached after setChecked, so showing the stored value does not trigger
        // a save.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                int value = checked ? 1 : 0;
                if (id == R.id.setting_check_update_app) s.checkUpdateApp = value;
                else if (id == R.id.setting_discovery_on_connect) s.discoveryOnConnect = value;
                else if (id == R.id.setting_realtime_steps) s.realtimeSteps = value;
                else s.logFile = value;
                // Saves the whole settings row after each single change.
                SettingsDatabase.updateSettings();
            }
        });
    }
}
