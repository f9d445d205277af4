/*
 * Lists six alarm repeat modes with ids 0 to 5. When one is tapped, it starts AlarmEditActivity
 * with that id in the new_alarm_repeat_mode extra and closes itself. Theme, toolbar colour and
 * status bar colour follow MainActivity's static lightTheme and toolbarColor fields.
 */
package evmero.mibandmaster.alarm;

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

import unnamed.RepeatMode;
import unnamed.RepeatModeAdapter;

public class ChooseAlarmActivity extends AppCompatActivity
{
    public static Context applicationContext = null;

    /**
     * Filled once in onCreate and handed to the adapter as well, so a tapped list position indexes
     * straight into this list.
     */
    public ArrayList<RepeatMode> repeatModes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Chosen before super.onCreate so the layout inflated by setContentView uses it.
        if(MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Transparent);
        else
            setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_choose_activity);

        applicationContext = getApplicationContext();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(applicationContext.getString(R.string.choose_alarm));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);

            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }

        // Used without a null check, so the layout must contain drawer_layout.
        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        repeatModes = new ArrayList<>();

        // Each mode pairs an id with a label. The id is what gets passed on, and here it equals
        // the position, so tapping row 2 sends id 2.
        repeatModes.add(new RepeatMode(0, getString(R.string.alarm_repeat_mode0)));
        repeatModes.add(new RepeatMode(1, getString(R.string.alarm_repeat_mode1)));
        repeatModes.add(new RepeatMode(2, getString(R.string.alarm_repeat_mode2)));
        repeatModes.add(new RepeatMode(3, getString(R.string.alarm_repeat_mode3)));
        repeatModes.add(new RepeatMode(4, getString(R.string.alarm_repeat_mode4)));
        repeatModes.add(new RepeatMode(5, getString(R.string.alarm_repeat_mode5)));

        RepeatModeAdapter adapter = new RepeatModeAdapter(this, repeatModes);

        ListView listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                RepeatMode repeatMode = repeatModes.get(position);

                // Started from the application context, which is not an activity, so
                // FLAG_ACTIVITY_NEW_TASK is needed; without it the platform rejects the start.
                Intent intent = new Intent(applicationContext, AlarmEditActivity.class);
                intent.putExtra("new_alarm_repeat_mode", repeatMode.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(intent);

                // Closing after the start means going back from the editor skips this chooser.
                finish();
            }
        });
    }
}
