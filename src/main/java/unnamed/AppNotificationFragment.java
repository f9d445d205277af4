/*
 * Shows the app notification rules as a list. onCreateView stores this fragment and its ListView
 * in static fields, sets up the action bar, and calls refresh. refresh is static, so other screens
 * can call it to reload the rules from AppNotificationDb. After onDestroyView clears listView,
 * refresh returns without doing anything. The static rules list is read by index both by the
 * adapter callbacks and by the click listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.app_notification.AppChooseActivity;
import evmero.mibandmaster.app_notification.AppNotificationEditActivity;
import evmero.mibandmaster.app_notification.AppNotificationSettingsActivity;
import evmero.mibandmaster.notification.NotificationDebugActivity;

import java.util.ArrayList;

/**
 * The list of app notification rules (AppNotificationDb); a row opens AppNotificationEditActivity.
 */
public class AppNotificationFragment extends Fragment {
    public static AppNotificationFragment instance;
    public static ListView listView;

    public static ArrayList<NotificationInfo> rules;

    /** Shows the AppNotificationDb rows; a tap opens AppNotificationEditActivity with "id". */
    public static void refresh() {
        // Returns silently when the fragment or its view is not present, so callers can invoke it
        // at any time.
        if (instance == null || listView == null || instance.getContext() == null) {
            return;
        }
        final Context context = instance.getContext();
        // A null result becomes an empty list, so the adapter shows zero rows instead of failing.
        rules = AppNotificationDb.getList();
        if (rules == null) {
            rules = new ArrayList<>();
        }
        // The callbacks read rules by position at bind time instead of copying rows. Row i
        // therefore always reflects rules.get(i).
        listView.setAdapter(new NotificationRuleAdapter(context, new NotificationRuleAdapter.Rules() {
            public int count() { return rules.size(); }
            public Drawable icon(int i) { return AppUtils.getAppIcon(context, rules.get(i).packageName); }
            public String name(int i) {
                String pkg = rules.get(i).packageName;
                // "all_apps" is a special package value that shows the localized all-apps label
                // instead of an app name.
                return pkg.equals("all_apps") ? context.getString(R.string.all_apps) : AppUtils.getAppName(context, pkg);
            }
            public boolean enabled(int i) { return rules.get(i).enabled == 1; }
            public boolean currentBand(int i) {
                // When no settings are loaded, every rule counts as belonging to the current band.
                // Otherwise a rule counts only if its mibandVersion matches.
                return MainService.userSettings == null || rules.get(i).mibandVersion == MainService.userSettings.mibandVersion;
            }
            public void setEnabled(int i, boolean enabled) {
                // The toggle writes the changed row to the database at once.
                rules.get(i).enabled = enabled ? 1 : 0;
                AppNotificationDb.updateRow(rules.get(i));
            }
        }));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same rules list the adapter displays, so the id passed
                // matches the tapped row.
                context.startActivity(new Intent(context, AppNotificationEditActivity.class).putExtra("id", rules.get(position).id));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_notification_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_action_settings) {
            startActivity(new Intent(getContext(), AppNotificationSettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.toolbar_action_history) {
            startActivity(new Intent(getContext(), NotificationDebugActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_list_fragment, container, false);
        // Must be set before refresh below, or its null check would return early.
        instance = this;

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.app_notifications));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        listView = view.findViewById(R.id.list);
        refresh();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        Button addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AppChooseActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // instance stays set, but with listView null, refresh does nothing until the view is
        // created again.
        listView = null;
    }
}
