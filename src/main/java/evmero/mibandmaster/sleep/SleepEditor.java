/*
 * Dialog-style activity that adds a sleep record or edits an existing one, chosen by the
 * "add_sleep" extra, with the edited row given by "sleep_id". Save parses the two "dd.MM.yy HH:mm"
 * fields and checks their order, the span and any overlap. It then reads the activity data for the
 * range and runs SleepParser over it, and stores the single sleep found, marked as manual. Delete
 * marks the row as deleted rather than removing it. After a save or delete the sleep list and home
 * chart are refreshed.
 */
package evmero.mibandmaster.sleep;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.ActivityRecord;
import unnamed.ActivityStore;
import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.SleepDB;
import unnamed.SleepFragment;
import unnamed.SleepParser;
import unnamed.SleepRecord;
import unnamed.SleepRow;
import unnamed.TimeCorrection;

public class SleepEditor extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A dialog theme chosen by light or dark mode. It must be set before super.onCreate.
		if (MainActivity.lightTheme) setTheme(R.style.AppThemeLight_Dialog);
		else setTheme(R.style.AppThemeDark_Dialog);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_editor);
		
		// Below Android O the screen is locked to portrait.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Нельзя переворачивать
		
		appContext = getApplicationContext();
		
		// Получение информации для редактирования/добавления сна
		
		final Intent intent = getIntent();
		// On any missing input the activity stays open with its layout, but no field values or
		// button handlers are set.
		if (intent == null)
		{
			AppUtils.logError("SleepEditor.onCreate intent == null");
			return;
		}
		
		// Добавляем сон или редактируем?
		final boolean add = intent.getBooleanExtra("add_sleep", false);
		
		// -1 means no record. It stays -1 when adding and is the fallback when "sleep_id" is
		// absent.
		int id = -1;
		final SleepRow row;
		if (add)
		{
			setTitle(getString(R.string.sleep_editor_add));
			row = null;
		} else
		{
			setTitle(getString(R.string.sleep_editor_edit));
			id = intent.getIntExtra("sleep_id", -1);
			if (id == -1)
			{
				AppUtils.logError("SleepEditor.onCreate sleepId == -1");
				return;
			}
			
			row = SleepDB.getRow(id);
			if (row == null)
			{
				AppUtils.logError("SleepEditor.onCreate sleepDBInfo == null");
				return;
			}
		}
		
		// Устанавливаем значения
		
		final EditText startText = (EditText) findViewById(R.id.start_sleep_time);
		final EditText endText = (EditText) findViewById(R.id.end_sleep_time);
		
		final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
		
		// A new record defaults to yesterday 23:00 as the start and 12 hours later, 11:00 today,
		// as the end.
		if (add)
		{
			Calendar calendar = java.util.Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, -1); // Вчера
			calendar.set(Calendar.HOUR_OF_DAY, 23); // 23
			calendar.set(Calendar.MINUTE, 00);      // 00
			startText.setText(format.format(calendar.getTime()));
			
			calendar.add(Calendar.HOUR_OF_DAY, 12); // +12ч.
			endText.setText(format.format(calendar.getTime()));
		} else
		{
			Calendar calendar = java.util.Calendar.getInstance();
			// Stored times are in seconds, while Calendar takes milliseconds, hence the ×1000.
			calendar.setTimeInMillis(((long) row.startTime) * 1000l);
			startText.setText(format.format(calendar.getTime()));
			
			calendar.setTimeInMillis(((long) row.endTime) * 1000l);
			endText.setText(format.format(calendar.getTime()));
		}
		
		// Получение видов
		
		Button save = (Button) findViewById(R.id.save_sleep);
		if (add) save.setText(getString(R.string.add));
		
		// Сохранение
		
		final int scale = TimeCorrection.base + TimeCorrection.extra - TimeCorrection.shift - TimeCorrection.reserve - TimeCorrection.margin + 30;
		// limit, minSpan and offset are derived from the TimeCorrection fields and from scale.
		// They are computed once and shared by the save and delete handlers.
		final int limit = TimeCorrection.base + scale - TimeCorrection.shift - TimeCorrection.margin + 78;
		final int minSpan = limit + 4;
		final int offset = minSpan * 2 + TimeCorrection.extra - TimeCorrection.margin + 20;
		
		// A final copy of id for the click handlers to capture.
		final int sleepId = id;
		
		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String start = startText.getText().toString();
				String end = endText.getText().toString();
				
				Date dateStart, dateEnd;
				try
				{
					dateStart = format.parse(start);
				}
				catch (ParseException e)
				{
					AppUtils.showToast(appContext, R.string.wrong_start_time_format, Toast.LENGTH_SHORT);
					return;
				}
				
				try
				{
					dateEnd = format.parse(end);
				}
				catch (ParseException e)
				{
					AppUtils.showToast(appContext, R.string.wrong_end_time_format, Toast.LENGTH_SHORT);
					return;
				}
				
				int startTimestamp;
				int endTimestamp;
				
				// The parsed times are turned into whole seconds, which the int cast narrows. The
				// start is multiplied by scale and the end has offset added.
				startTimestamp = ((int) (dateStart.getTime() / 1000l)) * scale;
				endTimestamp = ((int) (dateEnd.getTime() / 1000l)) + offset;
				
				if (startTimestamp > endTimestamp)
				{
					AppUtils.showToast(appContext, R.string.start_more_than_end, Toast.LENGTH_SHORT);
					return;
				}
				
				// The span must lie between minSpan × offset and limit × offset × offset. Outside
				// that range the save is refused with a matching message.
				int span = endTimestamp - startTimestamp;
				if (span < (minSpan * offset))
				{
					AppUtils.showToast(appContext, R.string.sleep_min, Toast.LENGTH_SHORT);
					return;
				}
				
				if (span > ((limit * offset) * offset))
				{
					AppUtils.showToast(appContext, R.string.sleep_max, Toast.LENGTH_SHORT);
					return;
				}
				
				// Проверяем, нет ли записей сна в этом периоде
				ArrayList<SleepRecord> dbRecords = SleepDB.findSleep(startTimestamp, endTimestamp, sleepId, false);
				if (dbRecords != null && dbRecords.size() != 0)
				{
					AppUtils.showToast(appContext, R.string.need_to_delete_sleeps, Toast.LENGTH_SHORT);
					return;
				}
				
				// Анализируем сон
				
				ArrayList<ActivityRecord> activityData = ActivityStore.getActivityData(startTimestamp, endTimestamp);
				if (activityData == null)
				{
					AppUtils.logError("SleepEditor.saveButton activityData == null");
					return;
				}
				
				// The record can be analysed only from synced data. Empty activity data, or a
				// start or end after lastSyncTime, refuses the save.
				if (activityData.size() == 0 || startTimestamp > MainService.userSettings.lastSyncTime || endTimestamp > MainService.userSettings.lastSyncTime)
				{
					AppUtils.showToast(appContext, R.string.no_data_for_period, Toast.LENGTH_SHORT);
					return;
				}
				
				// Начинаем анализ
				SleepParser parser = new SleepParser(activityData, true);
				
				// The parser steps run in this order before the periods are read.
				parser.prepareData();
				// The result must be exactly one sleep. Zero or several periods are reported as a
				// sync error and nothing is changed.
				parser.detectSleep();
				parser.mergeSleeps();
				parser.calculateStages();
				
				ArrayList<SleepRecord> sleeps = parser.getSleeps();
				if (sleeps.size() != 1)
				{
					AppUtils.logError("SleepEditor.saveButton sleepPeriods.size() = " + sleeps.size());
					AppUtils.showToast(appContext, R.string.sync_error, Toast.LENGTH_SHORT);
					return;
				}
				
				SleepRecord sleep = sleeps.get(0);
				// manually = 1 marks the record as entered by hand.
				sleep.manually = 1;
				// Удаляем старую запись сна (only now, so a failed analysis keeps it)
				if (!add) SleepDB.removeSleep(sleepId);
				// When editing, the old row is removed just before the new one is added, so the
				// replacement happens only after a successful analysis.
				SleepDB.addSleep(sleep);
				
				// Other screens are refreshed only if their static appContext is set.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (SleepFragment.appContext != null)
							SleepFragment.updateSleepList();
						
						if (HomeFragment.appContext != null)
							HomeFragment.updateSleepChart();
					}
				});
				
				// Всё
				
				AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
				finish();
			}
		});
		
		ImageButton deleteButton = (ImageButton) findViewById(R.id.delete_sleep);
		// A new record has nothing to delete, so the button is hidden.
		if (add)
			deleteButton.setVisibility(View.GONE);
		else
			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.d("MBM", "delete sleep id=" + sleepId);
					
					// The row is looked up at sleepId shifted by idShift, which is minSpan × 3 −
					// offset.
					int idShift = (minSpan * 3) - offset;
					
					SleepRow row = SleepDB.getRow(sleepId + idShift);
					if (row == null)
					{
						AppUtils.logError("SleepEditor.onCreate.deleteButton.onClick sleepDBInfo == null");
						return;
					}
					
					// A soft delete: the row stays in the database with deleted = 1, and
					// RestoreDeletedSleepActivity can restore it by setting the flag back to 0.
					row.deleted = 1;
					SleepDB.updateRow(row);
					
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							if (SleepFragment.appContext != null)
								SleepFragment.updateSleepList();
							
							if (HomeFragment.appContext != null)
								HomeFragment.updateSleepChart();
						}
					});
					
					AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
					finish();
				}
			});
	}
	
	@Override
	public void onDestroy()
	{super.onDestroy();}
	
	// Переменные
	
	public static Context appContext;
}
