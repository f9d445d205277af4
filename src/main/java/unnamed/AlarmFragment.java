/*
 * Shows the stored alarms in a list, with an empty-state block when there are none, a settings
 * entry in the toolbar and a button that opens the alarm chooser. The views, host activity and
 * loaded list are kept in static fields, so refreshList and AlarmDeleter work without a reference
 * to the fragment. onCreateView fills these fields and onDestroyView clears them. Deleting goes
 * through a confirmation dialog, and for band alarms through a write to the band before the row is
 * removed.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.alarm.AlarmSettingsActivity;
import evmero.mibandmaster.alarm.ChooseAlarmActivity;

import java.util.ArrayList;

/**
 * The alarm list. View state is static so refreshList can run without an instance; it does
 * nothing until onCreateView has run.
 */
public class AlarmFragment extends Fragment {
    /**
     * Points to the fragment whose view is live. refreshList checks it before touching any view.
     */
    public static AlarmFragment instance;
    public static Activity activity;
    /**
     * The list last loaded by refreshList. It becomes null when loading fails, which makes
     * deleteAlarm do nothing, and onDestroyView does not clear it.
     */
    public static ArrayList<AlarmInfo> alarms;
    public static ListView alarmList;
    public static RelativeLayout emptyBlock;
    public static ImageView emptyIcon;
    public static AlarmDeleter alarmDeleter = new AlarmDeleter();

    /**
     * Deletes the alarm of a list row after a confirmation. The id is the row id the list adapter
     * gives.
     */
    public static class AlarmDeleter {
        /**
         * itemId is a long and is compared to the int alarm id by widening. If several alarms
         * share the id, the loop keeps the last one.
         */
        public void deleteAlarm(long itemId) {
            if (activity == null || alarms == null)
                return;

            AlarmInfo found = null;
            for (int i = 0; i < alarms.size(); i++)
                if (alarms.get(i).id == itemId)
                    found = alarms.get(i);
            if (found == null)
                return;

            // Copied into a final local so the dialog listener can capture it.
            final AlarmInfo alarm = found;
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.alarm_delete_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A band alarm is first written disabled; the row goes once that
                            // write has succeeded.
                            if (alarm.mode == 4 && MainService.bandManager != null && MainService.bandManager.isConnected()) {
                                alarm.enabled = 0;
                                AlarmUtil.writeAlarm(alarm, true, new Runnable() {
                                    @Override
                                    public void run() {
                                        AlarmDatabase.delete(alarm.id);
                                        refreshList();
                                    }
                                });
                            } else if (alarm.mode == 4 && alarm.enabled == 1) {
                                // A band alarm that is on stays listed until the band can be told.
                                AppUtils.showToast(MainService.appContext, R.string.alarm_error_of_write, Toast.LENGTH_SHORT);
                            } else {
                                // Reached for alarms that are not band alarms, and for band alarms
                                // that are already off while the band is disconnected. Neither
                                // case needs a write to the band.
                                AlarmDatabase.delete(alarm.id);
                                if (MainService.alarmUtil != null)
                                    MainService.alarmUtil.scheduleNextAlarm();
                                refreshList();
                            }
                        }
                    })
                    .show();
        }
    }

    public static void refreshList() {
        // Can be called at any time; it acts only while a view exists.
        if (instance == null || alarmList == null)
            return;

        alarms = AlarmDatabase.getAll();
        // On failure the list keeps its previous adapter on screen, while the static alarms field
        // is now null.
        if (alarms == null) {
            AppUtils.logError("AlarmFragment.RefreshList mList == null");
            return;
        }
        // One-off band alarms whose time has passed are switched off on load.
        for (int i = 0; i < alarms.size(); i++)
            AlarmUtil.disableIfExpired(alarms.get(i));

        if (alarms.size() == 0) {
            // The empty icon is tinted with the app's label color each time the empty state is
            // shown.
            emptyIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            emptyBlock.setVisibility(View.VISIBLE);
        } else {
            emptyBlock.setVisibility(View.GONE);
        }

        // A new adapter wraps the freshly loaded list on every refresh.
        alarmList.setAdapter(new AlarmListAdapter(activity, alarms));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment and the settings
        // entry never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_action_settings) {
            startActivity(new Intent(activity, AlarmSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_fragment, container, false);

        // instance, activity and the three views must all be set before refreshList runs. It
        // returns early while instance or alarmList is null, and it passes activity to the
        // adapter.
        instance = this;
        activity = getActivity();

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.alarms));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        emptyBlock = view.findViewById(R.id.first_item_block);
        emptyIcon = view.findViewById(R.id.first_item_icon);
        alarmList = view.findViewById(R.id.list);

        refreshList();

        Button addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ChooseAlarmActivity.class));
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
            alarmList = null;
            activity = null;
            emptyBlock = null;
            emptyIcon = null;
        }
    }
}
