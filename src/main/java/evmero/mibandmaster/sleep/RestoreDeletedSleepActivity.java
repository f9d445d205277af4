/*
 * Lists the sleep records marked as deleted and lets the user restore or permanently remove one.
 * loadSleeps fetches the deleted rows, builds a DeletedSleepAdapter and sets a click handler. The
 * handler opens a two-item dialog. Restore clears the row's deleted flag, and Delete removes the
 * row by id. After either action the sleep list, the home chart and this list are refreshed on the
 * main thread.
 */
package evmero.mibandmaster.sleep;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.CustomDialog;
import unnamed.DeletedSleepAdapter;
import unnamed.HomeFragment;
import unnamed.SleepDB;
import unnamed.SleepFragment;
import unnamed.SleepRow;

public class RestoreDeletedSleepActivity extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be chosen before super.onCreate, otherwise it would not apply to the
		// inflated views.
		if (MainActivity.lightTheme) setTheme(R.style.AppThemeLight_Transparent);
		else setTheme(R.style.AppThemeDark_Transparent);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.restore_deleted_sleep_activity);
		appContext = getApplicationContext();
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar is optional in the layout. When present, its up arrow acts like the Back
		// button.
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(appContext.getString(R.string.choose_sleep));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
			toolbar.setTitleTextColor(Color.WHITE);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {onBackPressed();}
			});
		}
		
		DrawerLayout root = (DrawerLayout) findViewById(R.id.drawer_layout);
		root.setStatusBarBackgroundColor(MainActivity.toolbarColor);
		
		listView = (ListView) findViewById(R.id.list);
		
		loadSleeps();
	}
	
	public void loadSleeps()
	{
		// Safe to call before onCreate has found the list, in which case it does nothing.
		if (listView == null) return;
		
		// A null result means the deleted rows could not be read. The previous list and adapter
		// are then left unchanged.
		ArrayList<SleepRow> data = SleepDB.getDeleted();
		if (data == null)
		{
			AppUtils.logError("SleepSettingsActivity sleepDBInfos == null");
			return;
		}
		sleepRecords = data;
		
		// A new adapter is built on each load rather than notifying the old one, so the list
		// always matches the database after an action.
		adapter = new DeletedSleepAdapter(this, sleepRecords);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l)
			{
				final String[] items = new String[2];
				items[0] = getString(R.string.restore);
				items[1] = getString(R.string.delete);
				
				new CustomDialog.Builder(RestoreDeletedSleepActivity.this)
						.setTitle(getString(R.string.action))
						.setCloseButton(R.string.close, null)
						.setItems(items, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The row is taken by the list position captured at click time.
								// Item 0 is Restore and item 1 is Delete, matching the order of
								// the items array.
								SleepRow row = sleepRecords.get(position);
								
								if (which == 0)
								{
									// Restoring only clears the flag and writes the row back, so
									// its times and stages stay as they were.
									row.deleted = 0;
									SleepDB.updateRow(row);
								} else if (which == 1)
									SleepDB.removeSleep(row.id);
								
								// The fragments are refreshed only if their static appContext is
								// set, and this list reloads so the handled row disappears.
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										if (SleepFragment.appContext != null)
											SleepFragment.updateSleepList();
										
										if (HomeFragment.appContext != null)
											HomeFragment.updateSleepChart();
										
										loadSleeps();
									}
								});
								
								AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
							}
						}).show();
			}
		});
	}
	
	
	// Переменные
	
	public static Context appContext;
	
	// Список сна
	
	public ListView listView;
	
	// Информация (данные) о записи сна
	public ArrayList<SleepRow> sleepRecords = new ArrayList<>();
	
	// Адаптер
	
	public DeletedSleepAdapter adapter;
}
