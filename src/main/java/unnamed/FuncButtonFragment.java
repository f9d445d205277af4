/*
 * Lists the function-button actions of the profile whose id is in MainService.userSettings and
 * opens the editors for them. loadData reads that profile and its action rows and shows each
 * action as "x<tap count>  <action name>". The static fragmentInstance lets refreshFragment and
 * releaseFragment reload the live view from outside. The static locked flag makes openEditor start
 * at most one editor until releaseFragment clears it. addAction stores a default action on the
 * first free tap count and opens it in the editor.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.func_button.FuncButtonActionEditActivity;
import evmero.mibandmaster.func_button.FuncButtonProfileSettingsActivity;

import java.util.ArrayList;

/**
 * The function-button module: the active profile and one row per tap count of its actions. A row
 * opens the action editor, the profile name opens the profile settings.
 */
public class FuncButtonFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, and only there, so that refreshFragment
     * has a view to reload.
     */
    public static FuncButtonFragment fragmentInstance = null;
    // Set while an editor opened from here is starting, so a second tap does not open another.
    public static boolean locked = false;

    public View rootView;
    /**
     * Kept in the same order as the list rows, so the item click handler can read
     * actions.get(position).id.
     */
    public ArrayList<FuncButtonActionInfo> actions = new ArrayList<>();

    /**
     * Does nothing while no fragment is attached or its view has been destroyed.
     */
    public static void refreshFragment() {
        if (fragmentInstance != null && fragmentInstance.rootView != null) {
            fragmentInstance.loadData();
        }
    }

    /**
     * The lock is cleared before the reload, so the next tap can open an editor again.
     */
    public static void releaseFragment() {
        locked = false;
        refreshFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.func_button_fragment, container, false);
        fragmentInstance = this;

        rootView.findViewById(R.id.func_button_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(new Intent(getContext(), FuncButtonProfileSettingsActivity.class));
            }
        });
        rootView.findViewById(R.id.func_button_new_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(new Intent(getContext(), FuncButtonProfileSettingsActivity.class).putExtra("new_profile", true));
            }
        });
        rootView.findViewById(R.id.func_button_add_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAction();
            }
        });
        ((ListView) rootView.findViewById(R.id.func_button_actions)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEditor(new Intent(getContext(), FuncButtonActionEditActivity.class).putExtra("id", actions.get(position).id));
            }
        });
        loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A replacing fragment may already have registered itself, so the reference is cleared
        // only when it still points here.
        if (fragmentInstance == this) {
            fragmentInstance = null;
        }
        // With rootView null, refreshFragment skips this fragment even while fragmentInstance
        // still refers to it.
        rootView = null;
    }

    public void openEditor(Intent intent) {
        // While locked, every later request is dropped until releaseFragment runs.
        if (locked) {
            return;
        }
        locked = true;
        startActivity(intent);
    }

    /**
     * Adds an action for the first tap count the active profile does not use yet and opens it.
     */
    public void addAction() {
        int profileId = MainService.userSettings.funcButtonProfileId;
        // Counts up from 1 to the first free tap count; for example, with 1, 2 and 4 in use, the
        // loop stops at 3.
        int tapCount = 1;
        while (FuncButtonActionDb.isTapCountExists(tapCount, profileId)) {
            tapCount++;
        }
        // The id -1 stands for a row not yet stored; the editor opens only when the returned id is
        // not -1.
        int id = FuncButtonActionDb.insertRow(new FuncButtonActionInfo(-1, profileId, tapCount, Constants.DEFAULT_ACTION,
                Constants.DEFAULT_ACTION_ON_CALL, Constants.DEFAULT_TIMER_ID, Constants.DEFAULT_TIMER_STATE_ON_SCREEN,
                Constants.DEFAULT_VIBRATION_TIME, Constants.DEFAULT_VIBRATION_DELAY, Constants.DEFAULT_VIBRATION_COUNT));
        // The list is reloaded before the editor opens, so the new row is already shown.
        loadData();
        if (id != -1) {
            openEditor(new Intent(getContext(), FuncButtonActionEditActivity.class).putExtra("id", id));
        }
    }

    public void loadData() {
        // Before the settings are loaded there is no profile id, so the view is left as it is.
        if (MainService.userSettings == null) {
            return;
        }
        // A profile id with no matching row shows "--" as its name.
        FuncButtonProfileDBInfo profile = FuncButtonProfileDb.getProfile(MainService.userSettings.funcButtonProfileId);
        ((TextView) rootView.findViewById(R.id.func_button_profile)).setText(profile != null ? profile.name : "--");

        ArrayList<FuncButtonActionInfo> list = FuncButtonActionDb.getList(MainService.userSettings.funcButtonProfileId);
        // A null result from the database is treated as no actions, so the item click handler
        // always has a list to read.
        actions = list != null ? list : new ArrayList<FuncButtonActionInfo>();
        String[] actionNames = getResources().getStringArray(R.array.func_button_action_entries);
        ArrayList<String> rows = new ArrayList<>();
        for (FuncButtonActionInfo action : actions) {
            // An action index outside the names array shows "--"; for example, tap count 3 with an
            // unknown action gives "x3  --".
            String name = action.action >= 0 && action.action < actionNames.length ? actionNames[action.action] : "--";
            rows.add("x" + action.tapCount + "  " + name);
        }
        ((ListView) rootView.findViewById(R.id.func_button_actions)).setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
