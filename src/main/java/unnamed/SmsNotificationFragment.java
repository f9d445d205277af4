/*
 * Lists the SMS notification rules stored in NotificationStorage through NotificationRuleAdapter,
 * which reads each row through a Rules callback object. Switching a row saves its enabled flag
 * straight away, tapping a row opens the edit screen with the rule's id, and the add button opens
 * the contact chooser in SMS mode. updateListView is static so other code can reload the list. It
 * does nothing unless onCreateView has set instance and listView; onDestroyView clears listView
 * again.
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

/**
 * The list of SMS notification rules (NotificationStorage); a row opens SmsNotificationEditActivity.
 */
public class SmsNotificationFragment extends Fragment {
    public static SmsNotificationFragment instance;
    public static ListView listView;

    public static java.util.ArrayList<SmsNotificationInfo> rules;

    /** Shows the NotificationStorage rows; a tap opens SmsNotificationEditActivity with "id". */
    public static void updateListView() {
        // A missing fragment, list or context means the view is not shown, so nothing is loaded.
        if (instance == null || listView == null || instance.getContext() == null) {
            return;
        }
        final Context context = instance.getContext();
        // The rules are reloaded on every call. A null result becomes an empty list, so the
        // adapter reports zero rows.
        rules = NotificationStorage.getList();
        if (rules == null) {
            rules = new java.util.ArrayList<>();
        }
        // The callbacks read the static rules field when they are called, not a copy taken here.
        listView.setAdapter(new NotificationRuleAdapter(context, new NotificationRuleAdapter.Rules() {
            public int count() { return rules.size(); }
            public Drawable icon(int i) { return context.getDrawable(R.drawable.ic_text_format_white_36dp); }
            // The row title is the sender resolved through CallNotificationFragment.contactName.
            public String name(int i) { return CallNotificationFragment.contactName(context, rules.get(i).sender); }
            public boolean enabled(int i) { return rules.get(i).enabled == 1; }
            public boolean currentBand(int i) {
                // With no user settings loaded, every rule counts as belonging to the current
                // band; otherwise its bandVersion must equal the configured band version.
                return evmero.mibandmaster.MainService.userSettings == null
                        || rules.get(i).bandVersion == evmero.mibandmaster.MainService.userSettings.mibandVersion;
            }
            public void setEnabled(int i, boolean enabled) {
                // The change updates the in-memory rule and is saved at once, with no separate
                // save step.
                rules.get(i).enabled = enabled ? 1 : 0;
                NotificationStorage.save(rules.get(i));
            }
        }));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rules in the same order the adapter counted and named them.
                context.startActivity(new Intent(context, evmero.mibandmaster.sms_notification.SmsNotificationEditActivity.class)
                        .putExtra("id", rules.get(position).id));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_list_fragment, container, false);
        instance = this;

        // The action bar is shown and recoloured each time this view is created.
        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.sms_notifications));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        listView = view.findViewById(R.id.list);
        updateListView();

        Button addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new rule starts from the call contact chooser, and the "sms" extra set to true
                // marks the SMS case.
                startActivity(new Intent(getContext(), evmero.mibandmaster.call_notification.CallChooseContactActivity.class).putExtra("sms", true));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only listView is cleared, but the guard in updateListView needs it, so reloads stop
        // until the view is created again.
        listView = null;
    }
}
