/*
 * Shows a list of the five reminder repeat modes and, when one is tapped, opens
 * ReminderEditActivity to create a reminder with that mode, then closes itself. The theme, toolbar
 * color and status bar color come from static settings in MainActivity. The tapped mode reaches
 * the editor only as an intent extra, with no reminder id.
 */
package evmero.mibandmaster.reminder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.ArrayList;

import unnamed.ReminderRepeatAdapter;
import unnamed.RepeatModeItem;

public class ChooseReminderActivity extends AppCompatActivity {
    public static Context appContext;
    public ArrayList<RepeatModeItem> repeatModes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        if(MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Transparent);
        else
            setTheme(R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_choose_activity);
        appContext = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_reminder));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            // Navigation listener
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // set repeat modes
        repeatModes = new ArrayList<>();
        // Modes are added in order 0 to 4, so a list position equals its mode number, and mode 4
        // is the one for which the editor shows its repeat-days row.
        repeatModes.add(new RepeatModeItem(0, getString(R.string.one_time_reminder)));
        repeatModes.add(new RepeatModeItem(1, getString(R.string.every_day)));
        repeatModes.add(new RepeatModeItem(2, getString(R.string.every_month)));
        repeatModes.add(new RepeatModeItem(3, getString(R.string.every_year)));
        repeatModes.add(new RepeatModeItem(4, getString(R.string.every_custom_days)));

        ReminderRepeatAdapter adapter = new ReminderRepeatAdapter(this, repeatModes);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes repeatModes directly, which is the same list the adapter
                // was given.
                RepeatModeItem repeatModeItem = repeatModes.get(position);
                // No "id" extra is put, so the editor reads its default of -1 and creates a new
                // reminder.
                Intent intent = new Intent(appContext, ReminderEditActivity.class);
                intent.putExtra("new_reminder_repeat_mode", repeatModeItem.repeatMode);
                // NEW_TASK is added because the start goes through the application context rather
                // than through this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                // Finishing here means Back from the editor does not return to this chooser.
                finish();
            }
        });
    }
}
