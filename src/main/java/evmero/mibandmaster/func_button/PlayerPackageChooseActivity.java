/*
 * Lets the user pick an installed app as the player and hands the choice back through two static
 * fields rather than an activity result. The list starts with a not-chosen entry carrying
 * NO_PLAYER_PACKAGE, and a switch reloads it with or without all apps. A tap stores the package in
 * chosenPackageName and finishes; onDestroy then runs onPackageChosenCallback whether or not
 * anything was picked, so the caller has to clear chosenPackageName before opening this screen.
 */
package evmero.mibandmaster.func_button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.AppListAdapter;
import unnamed.AppUtils;
import unnamed.Constants;

public class PlayerPackageChooseActivity extends AppCompatActivity {

    /**
     * Set by the caller before starting this screen and run from onDestroy.
     */
    public static Runnable onPackageChosenCallback = null;
    public static String chosenPackageName = null;

    public static Context appContext;

    /**
     * Each call builds a fresh adapter and click listener, replacing the previous list.
     */
    public void loadApps(boolean showAll) {
        final ArrayList<AppInfo> apps = AppUtils.getInstalledApps(appContext, showAll);
        // Index 0 is the not-chosen entry, so click positions index straight into this list
        // including it.
        apps.add(0, new AppInfo(getString(R.string.no_choosen), Constants.NO_PLAYER_PACKAGE));
        final AppListAdapter adapter = new AppListAdapter(PlayerPackageChooseActivity.this, apps);
        ListView appsListView = findViewById(R.id.apps_list);
        appsListView.setAdapter(adapter);
        appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                chosenPackageName = apps.get(pos).packageName;
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (MainActivity.lightTheme) {
            setTheme(R.style.AppThemeLight_Transparent);
        } else {
            setTheme(R.style.AppThemeDark_Transparent);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_choose_activity);

        appContext = getApplicationContext();
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(appContext.getString(R.string.choose_app));
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        // Starts with showAll false; the switch below reloads the list with its own state.
        loadApps(false);

        SwitchCompat showAllSwitch = findViewById(R.id.show_all_apps);
        showAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loadApps(isChecked);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs whenever the screen is destroyed, so leaving with back still calls it, with
        // chosenPackageName null.
        if (onPackageChosenCallback != null) onPackageChosenCallback.run();
    }
}
