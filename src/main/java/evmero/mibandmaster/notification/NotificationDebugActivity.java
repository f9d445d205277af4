/*
 * Debug screen that lists the static notifications list through NotificationListAdapter in a
 * single-choice list view. Its state lives in static fields, so other code can call updateListView
 * without an instance. That call does nothing until onCreate has set appContext and listView, and
 * it only logs when notifications is null. onDestroy clears activity and listView only when the
 * destroyed instance is still the current one.
 */
package evmero.mibandmaster.notification;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.AlarmIcon;
import unnamed.NotificationListAdapter;

public class NotificationDebugActivity extends AppCompatActivity
{
    /**
     * Static so updateListView can reach it; null before onCreate and after the current instance
     * is destroyed.
     */
    public static DynamicRecyclingView listView;
    public static Activity activity = null;
    public static Context appContext = null;
    public static int selectedPosition;
    /**
     * Must be filled by other code before the list can show anything; null makes updateListView
     * log and return.
     */
    public static ArrayList<AlarmIcon> notifications = null;

    /**
     * Rebuilds a fresh adapter on every call, handing the same list to both setArray and the
     * adapter.
     */
    public static void updateListView()
    {
        if (appContext == null || listView == null) return;

        if (notifications == null)
        {
            Log.e("MBM", "NotificationDebugActivity.UpdateListView mNotifications == null");
            return;
        }

        listView.setArray(notifications);
        NotificationListAdapter adapter = new NotificationListAdapter(appContext, notifications);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (MainActivity.lightTheme) setTheme(R.style.AppThemeLight_Transparent);
        else setTheme(R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState); // After setting theme
        setContentView(R.layout.notification_debug_activity);
        // The application context is stored rather than the activity, so the static reference does
        // not pin this screen.
        appContext = getApplicationContext();
        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is set up only if the layout contains one; the back arrow then behaves like
        // the Back key.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.notification_debug));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        listView = findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Fills the list straight away if notifications was populated before the screen opened.
        updateListView();
    }

    @Override
    protected void onDestroy()
    {
        // When the screen is recreated, the new instance may already have replaced these statics;
        // the check keeps its list view from being nulled by the old one.
        if (activity == this)
        {
            activity = null;
            listView = null;
        }
        super.onDestroy();
    }
}
