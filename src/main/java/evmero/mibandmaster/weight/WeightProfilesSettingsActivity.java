/*
 * Shows the list of weight profiles and a button that adds a new one. The list view, the loaded
 * profiles, the context and the activity are kept in static fields. That lets other screens, such
 * as the profile editor, call updateListView to rebuild the list. The add button opens
 * WeightProfileEditActivity with "new_profile" set. When BandController.activateService returns
 * false and a profile already exists, it shows a limit message instead.
 */
package evmero.mibandmaster.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.WeightProfileDB;
import unnamed.ProfileData;
import unnamed.BandController;
import unnamed.ProfileListAdapter;
import unnamed.AppUtils;

public class WeightProfilesSettingsActivity extends AppCompatActivity {

    /**
     * Last list loaded by updateListView. The add button's profile count check also reads it.
     */
    public static ArrayList<ProfileData> profiles = null;

    /**
     * Set in onCreate and cleared in onDestroy, so updateListView skips the view while no screen
     * is showing.
     */
    public static DynamicRecyclingView profileList = null;
    public static Context appContext = null;
    public static Activity activity = null;

    /**
     * Leaves the list untouched until onCreate has set profileList and appContext. Each call
     * builds a new adapter; on a null list the previous adapter stays.
     */
    public static void updateListView() {

        // The list is reloaded from the database on each call, before the view checks, so the
        // static profiles stays current even with no view.
        profiles = WeightProfileDB.getProfileList();

        if (profiles == null) {
            AppUtils.logDebug("WeightProfilesSettingsActivity.UpdateListView mList == null");
            return;
        }

        if (profileList == null) {
            return;
        }

        profileList.setArray(profiles);
        ProfileListAdapter profileListAdapter = new ProfileListAdapter(appContext, profiles);
        profileList.setAdapter(profileListAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it takes effect.
        if (MainActivity.lightTheme) {
            setTheme(R.style.AppThemeLight_Transparent);
        } else {
            setTheme(R.style.AppThemeDark_Transparent);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.weight_profiles_activity);

        appContext = getApplicationContext();
        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar is not null here because setSupportActionBar has just received a
            // toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.profiles_settings));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // Список профилей
        profileList = findViewById(R.id.list);
        profileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        profileList.setLongClickable(true);

        // The list is filled now that profileList and appContext are set.
        updateListView();

        Button addButton = findViewById(R.id.add_button);

        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Adding is blocked only when activateService returns false and at least one
                    // profile exists. With a null list, the editor still opens.
                    if (!BandController.activateService()) {
                        if (profiles != null) {
                            if (profiles.size() >= 1) {
                                BandController.applyRefreshState(appContext, R.string.func_limit);
                                return;
                            }
                        }
                    }

                    Intent intent = new Intent(appContext, WeightProfileEditActivity.class);
                    intent.putExtra("new_profile", true);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only if this instance is still the registered one, so a
        // destroyed older instance cannot clear a newer one's view.
        if (activity == this) {
            activity = null;
            profileList = null;
        }
        super.onDestroy();
    }
}
