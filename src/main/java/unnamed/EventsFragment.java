/*
 * Shows the stored event-notification rules as a list and opens the rule editor or the event
 * picker from it. refresh loads the rules from NotificationDatabase into the static events list
 * and shows the empty placeholder when there are none. It then builds one row label per rule from
 * the events_array resource. onCreateView records the instance and activity, restyles the shared
 * MainActivity action bar, binds the views and their click handlers, and calls refresh.
 * onDestroyView clears the statics only for the instance that set them.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import evmero.mibandmaster.event_notification.ChooseEventActivity;
import evmero.mibandmaster.event_notification.EventNotificationEditActivity;

import java.util.ArrayList;

/**
 * The list of event notification rules. View state is static so refresh can run without an
 * instance; it does nothing until onCreateView has run.
 */
public class EventsFragment extends Fragment {
    public static EventsFragment instance;
    public static Activity activity;
    public static ArrayList<EventNotificationInfo> events;
    public static ListView eventList;
    public static RelativeLayout emptyBlock;
    public static ImageView emptyIcon;

    public static void refresh() {
        if (instance == null || eventList == null)
            return;

        // A null result is logged and the method returns before the adapter is replaced, so the
        // list keeps showing its earlier rows.
        events = NotificationDatabase.getList();
        if (events == null) {
            AppUtils.logError("EventsFragment.Refresh mList == null");
            return;
        }

        // With zero rules the placeholder is shown and its icon is tinted with the theme label
        // colour; the adapter is still set below, with no rows.
        if (events.size() == 0) {
            emptyIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            emptyBlock.setVisibility(View.VISIBLE);
        } else {
            emptyBlock.setVisibility(View.GONE);
        }

        // Each row shows the event name of its rule.
        String[] names = activity.getResources().getStringArray(R.array.events_array);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            int eventType = events.get(i).eventType;
            // An eventType outside the array shows "-"; for example, with 5 names, type 5 or -1
            // gives "-".
            rows.add(eventType >= 0 && eventType < names.length ? names[eventType] : "-");
        }
        // Rows are added in the same order as events, so a list position is also an index into
        // events, which the item click handler relies on.
        eventList.setAdapter(new ArrayAdapter<>(activity, R.layout.choose_item, R.id.name, rows));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_fragment, container, false);

        // Both statics must be set before refresh at the end of this method, because refresh
        // returns early while instance is null and uses activity for resources.
        instance = this;
        activity = getActivity();

        // The action bar is shared by every screen, so it is shown, titled and recoloured each
        // time this view is created.
        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.events));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        emptyBlock = view.findViewById(R.id.first_item_block);
        emptyIcon = view.findViewById(R.id.first_item_icon);
        eventList = view.findViewById(R.id.list);
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(activity, EventNotificationEditActivity.class);
                // The editor receives the rule's database id, not its list position.
                intent.putExtra("id", events.get(position).id);
                startActivity(intent);
            }
        });

        // Runs only after eventList, emptyBlock and emptyIcon are assigned, because refresh uses
        // all three.
        refresh();

        Button addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ChooseEventActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A replacing instance may already have run onCreateView.
        if (instance == this) {
            instance = null;
            eventList = null;
            activity = null;
            emptyBlock = null;
            emptyIcon = null;
        }
    }
}
