/*
 * Shows the stored reminders in a reorderable list, with an empty-state block when there are none.
 * onCreateView captures the application context, styles the shared action bar, binds views into
 * static fields and then calls updateListView, which reloads reminders from ReminderStore and
 * attaches a new adapter. updateListView is static and reads only those fields, so it needs no
 * instance, but it returns early until onCreateView has set context. The options menu hides its
 * settings item. The add button opens the reminder chooser, subject to a one-item limit when
 * BandController.activateService() returns false.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import evmero.mibandmaster.reminder.ChooseReminderActivity;
import evmero.mibandmaster.reminder.ReminderSettingsActivity;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

public class ReminderFragment extends Fragment {
    /**
     * Application context set in onCreateView; while it is null, updateListView does nothing.
     */
    public static Context context;
    /**
     * List last loaded by updateListView; the drag-end handler writes it back to the store, and
     * the add button counts it.
     */
    public static ArrayList<Reminder> reminders;
    /**
     * These views are bound in onCreateView after context is set, and updateListView assumes they
     * are non-null once context is.
     */
    public static DynamicRecyclingView reminderList;
    public static RelativeLayout emptyBlock;
    public static ImageView emptyIcon;

    /**
     * Reloads reminders and rebuilds the list. With zero reminders the empty icon is tinted with
     * MainActivity.labelColor and the block shown; otherwise the block is hidden. A null load is
     * logged and leaves the current list in place.
     */
    public static void updateListView() {
        if (context == null)
            return;

        reminders = ReminderStore.loadAll();
        if (reminders == null) {
            AppUtils.logError("ReminderFragment.UpdateListView mList == null");
            return;
        }

        reminderList.setArray(reminders);
        if (reminders.size() == 0) {
            emptyIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            emptyBlock.setVisibility(View.VISIBLE);
        } else {
            emptyBlock.setVisibility(View.GONE);
        }

        ReminderAdapter adapter = new ReminderAdapter(context, reminders);
        reminderList.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_settings, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The settings item inflated from toolbar_menu_settings is hidden each time the menu is
        // prepared.
        MenuItem item = menu.findItem(R.id.toolbar_action_settings);
        item.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.toolbar_action_settings) {
            Intent intent = new Intent(context, ReminderSettingsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because context is the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reminder_fragment, container, false);

        // Setting context first is what lets the updateListView call below get past its early
        // return.
        context = getActivity().getApplicationContext();

        // The action bar belongs to MainActivity, so each time this view is created it is shown
        // and given this screen's title and toolbar color; the status bar is recolored only when
        // statusbarChangeColor is set.
        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(context.getString(R.string.reminders));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        emptyBlock = view.findViewById(R.id.first_item_block);
        emptyIcon = view.findViewById(R.id.first_item_icon);

        reminderList = view.findViewById(R.id.list);
        reminderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        reminderList.setLongClickable(true);
        // After a drag ends, the reminder table is dropped and created again and every reminder is
        // inserted in the list's current order; then the view is reloaded.
        reminderList.setOnEndSwapRunnable(new Runnable() {
            @Override
            public void run() {
                // The table must exist again before the inserts; commit and the reload come last,
                // so the list is rebuilt from the rewritten store.
                ReminderStore.dropTable(ReminderStore.database);
                ReminderStore.createTable(ReminderStore.database);
                Reminder reminder;
                for (int i = 0; i < reminders.size(); i++) {
                    reminder = reminders.get(i);
                    ReminderStore.insertReminder(reminder);
                }

                ReminderStore.commit();
                updateListView();
            }
        });

        updateListView();

        Button addButton = view.findViewById(R.id.add_button);
        // The layout may lack an add button, in which case no click handling is set up.
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When activateService() returns false and at least one reminder exists,
                    // applyRefreshState is called with pro_add_item_limit and the chooser is not
                    // opened. Example: false with one stored reminder stops here; false with zero
                    // reminders, or with a null list, falls through to the chooser.
                    if (!BandController.activateService()) {
                        if (reminders != null && reminders.size() >= 1) {
                            BandController.applyRefreshState(context, R.string.pro_add_item_limit);
                            return;
                        }
                    }

                    // Started from the fragment, so no NEW_TASK flag is needed, unlike the
                    // settings intent.
                    Intent intent = new Intent(context, ChooseReminderActivity.class);
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options-menu callbacks above are not called for this fragment.
        setHasOptionsMenu(true);
    }
}
