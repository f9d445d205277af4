/*
 * Fills a list with the installed apps plus an "all_apps" entry, then hands the tapped app's
 * package to AppNotificationEditActivity and closes. onCreate themes the window and toolbar from
 * MainActivity's static colours and loads the list once without the extra apps. The show-all
 * switch calls loadApps again with its state, and each call puts in a fresh adapter and click
 * listener. The listener reads from the same list that backs the adapter, so a row's position is
 * also its index in that list.
 */
package evmero.mibandmaster.app_notification;

import android.content.Intent;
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

/**
 * Chooses the app of a new app notification rule (like PlayerPackageChooseActivity): "all apps"
 * first, then the installed apps; a tap opens AppNotificationEditActivity with "new_package".
 */
public class AppChooseActivity extends AppCompatActivity {

    public void loadApps(boolean showAll) {
        final ArrayList<AppInfo> apps = AppUtils.getInstalledApps(getApplicationContext(), showAll);
        // Inserted at index 0 after the lookup, so it stays first whichever set of apps is loaded,
        // and row 0 maps to package "all_apps".
        apps.add(0, new AppInfo(getString(R.string.all_apps), "all_apps"));
        ListView appsListView = findViewById(R.id.apps_list);
        appsListView.setAdapter(new AppListAdapter(this, apps));
        appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The list is final and captured by the listener, so pos indexes exactly the list
                // the tapped adapter shows.
                startActivity(new Intent(AppChooseActivity.this, AppNotificationEditActivity.class)
                        .putExtra("new_package", apps.get(pos).packageName));
                // Closing here means Back from the edit screen does not come back to this chooser.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the default theme.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_choose_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar is only non-null after setSupportActionBar, so these calls must
            // follow it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.choose_app));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        // The first load leaves out the extra apps; the switch below, while still unchecked,
        // agrees with this.
        loadApps(false);

        SwitchCompat showAll = findViewById(R.id.show_all_apps);
        showAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle rebuilds the whole list, so the scroll position is lost.
                loadApps(isChecked);
            }
        });
    }
}
