/*
 * Lists the call notification rules and lets the user toggle, open or add them. onCreateView sets
 * up the shared action bar, stores the application context and the list view in static fields,
 * then calls updateListView. updateListView reloads the rules from CallNotificationDb into the
 * static rules list and binds an adapter and a click listener, both of which read that list by row
 * position. It is static so other code can refresh the list; it does nothing until a view exists,
 * and again after onDestroyView clears listView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import evmero.mibandmaster.call_notification.CallChooseContactActivity;
import evmero.mibandmaster.call_notification.CallNotificationEditActivity;

/**
 * The list of call notification rules (CallNotificationDb); a row opens CallNotificationEditActivity.
 */
public class CallNotificationFragment extends Fragment {
    /**
     * Set in onCreateView and never cleared; updateListView does nothing while it is null.
     */
    public static Context appContext;
    /**
     * Non-null only between onCreateView and onDestroyView, which bounds when updateListView has
     * any effect.
     */
    public static ListView listView;

    /**
     * Replaced on every refresh; the adapter callbacks and the click listener index into it by
     * position, so row i is always rules.get(i) of the latest load.
     */
    public static java.util.ArrayList<CallNotificationInfo> rules;

    /** Shows the CallNotificationDb rows; a tap opens CallNotificationEditActivity with "id". */
    public static void updateListView() {
        // Static callers may refresh before the fragment has built its view or after it has
        // destroyed it, so both fields are checked first.
        if (appContext == null || listView == null) {
            return;
        }
        // The list view's own context supplies the drawables, the contact names and the context
        // that starts the edit activity.
        final Context context = listView.getContext();
        rules = CallNotificationDb.getList();
        // A null result becomes an empty list, so count() returns 0 and no row can index a null
        // list.
        if (rules == null) {
            rules = new java.util.ArrayList<>();
        }
        listView.setAdapter(new NotificationRuleAdapter(context, new NotificationRuleAdapter.Rules() {
            public int count() { return rules.size(); }
            // Every row gets the same phone icon, whatever its index.
            public Drawable icon(int i) { return context.getDrawable(R.drawable.ic_phone_white_36dp); }
            public String name(int i) { return contactName(context, rules.get(i).contactLookup); }
            public boolean enabled(int i) { return rules.get(i).enabled == 1; }
            // True when no user settings are loaded; otherwise only when the rule's band version
            // equals the selected band, for example 7 against 7.
            public boolean currentBand(int i) {
                return evmero.mibandmaster.MainService.userSettings == null
                        || rules.get(i).miBandVersion == evmero.mibandmaster.MainService.userSettings.mibandVersion;
            }
            // A toggle updates the in-memory rule to 1 or 0 and writes that row back at once.
            public void setEnabled(int i, boolean enabled) {
                rules.get(i).enabled = enabled ? 1 : 0;
                CallNotificationDb.updateRow(rules.get(i));
            }
        }));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extra carries the rule's database id, not its list position.
                context.startActivity(new Intent(context, CallNotificationEditActivity.class).putExtra("id", rules.get(position).id));
            }
        });
    }

    /** The name a call or SMS rule shows for its contact key ("all_contacts", "only_contacts" or a lookup key). */
    public static String contactName(Context context, String key) {
        // The literal comes first, so a null key does not throw in these comparisons.
        if ("all_contacts".equals(key)) {
            return context.getString(R.string.all_contacts);
        } else if ("only_contacts".equals(key)) {
            return context.getString(R.string.only_contacts);
        }
        String name = AppUtils.findContactName(context, key);
        // "-" stands in when no contact name is found for the key.
        return name != null ? name : "-";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_list_fragment, container, false);
        // The application context is kept, so the static field does not hold the fragment's
        // activity.
        appContext = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.call_notifications));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        listView = view.findViewById(R.id.list);
        updateListView();

        Button addButton = view.findViewById(R.id.add_button);
        // The new rule starts from choosing a contact; this fragment only lists and edits existing
        // rules.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, CallChooseContactActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With listView null, later updateListView calls return early instead of touching a
        // detached view.
        listView = null;
    }
}
