/*
 * Lists every event name from the events_array resource, each tagged with its position, and on a
 * tap opens EventNotificationEditActivity for that event and closes itself. Theme and toolbar
 * colour are read from static MainActivity settings before any view is built.
 */
package evmero.mibandmaster.event_notification;

import android.graphics.Color;
import android.content.Context;
import android.content.Intent;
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

import unnamed.EventItem;
import unnamed.EventListAdapter;

public class ChooseEventActivity extends AppCompatActivity
{
	public static Context appContext;
	public ArrayList<EventItem> events;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate and setContentView, or the inflated views
		// would not pick it up.
		if(MainActivity.lightTheme)
		{
			setTheme(R.style.AppThemeLight_Transparent);
		}
		else
		{
			setTheme(R.style.AppThemeDark_Transparent);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_choose_activity);
		// Kept in a static field because the item click listener below starts the editor through
		// it.
		appContext = getApplicationContext();

		//Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if(toolbar != null)
		{
			setSupportActionBar(toolbar);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(appContext.getString(R.string.choose_event));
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

		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

		events = new ArrayList<>();
		String[] eventNames = getResources().getStringArray(R.array.events_array);

		// The index stored with each item is its position in events_array, and the editor uses it
		// to look up its title in the same array, so the two must stay aligned.
		for(int i = 0; i < eventNames.length; i++)
		{
			events.add(new EventItem(i, eventNames[i]));
		}

		final EventListAdapter adapter = new EventListAdapter(this, events);
		ListView listView = findViewById(R.id.list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				EventItem eventItem = events.get(position);

				//Start edit activity
				Intent intent = new Intent(appContext, EventNotificationEditActivity.class);
				intent.putExtra("new_event", eventItem.eventIndex);
				// Starting an activity from the application context rather than from an Activity
				// requires FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);

				// Closing the chooser means that going back from the editor skips this list.
				finish();
			}
		});
	}
}
