/*
 * Shows a scale's weight history as a line chart, the body metrics of one chosen measurement, and
 * a profile picker in the shared toolbar. onCreateView binds every view into static fields, builds
 * the colour range lists, sets up the spinner and chart, then reloadMeasurements loads the current
 * profile's records from WeightDatabase, plots them and selects the last one. Tapping a point goes
 * through selectEntry, which copies that record's limits into the range lists, tints the metric
 * circles and calls showMeasurement; clearing the selection calls resetDisplay. All state is
 * static, so the static helpers act on whatever views the last onCreateView bound. Overlay and
 * connection-state changes are posted to the main looper, so they may be called from any thread
 * and land after the direct view updates made in the same call.
 */
package evmero.mibandmaster.weight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppUtils;
import unnamed.HeartRateFragment;
import unnamed.ProfileData;
import unnamed.RangeItem;
import unnamed.SettingsDatabase;
import unnamed.SpinnerItemAdapter;
import unnamed.SyncUtils;
import unnamed.WeightDatabase;
import unnamed.WeightProfileDB;
import unnamed.WeightRecord;
import unnamed.WeightUtil;

/**
 * Holds nothing per instance: a later onCreateView overwrites the shared static fields, and every
 * static helper then works on the newest views.
 */
public class WeightFragment extends Fragment
{
	/**
	 * Application context set in onCreateView; because it is not an Activity, every startActivity
	 * made with it adds FLAG_ACTIVITY_NEW_TASK.
	 */
	public static Context context;
	public static TextView connectionState;
	public static TextView weightTimeValue;

	public static TextView moistureValue;
	public static TextView impedanceValue;
	public static TextView muscleValue;
	public static TextView muscleUnit;
	public static TextView boneMassValue;
	public static TextView boneMassUnit;
	public static TextView visceralFatValue;
	public static TextView fatRateValue;
	public static TextView bmrValue;
	public static TextView bmiValue;

	public static View moistureCircle;
	public static View muscleCircle;
	public static View boneMassCircle;
	public static View visceralFatCircle;
	public static View fatRateCircle;
	public static View bmrCircle;
	public static View bmiCircle;

	public static LinearLayout blocksInfo;
	public static ImageView dateIcon;
	public static ImageView editButton;
	public static ImageView deleteButton;

	public static View overlayBlock;
	public static TextView overlayText;
	public static TextView overlayText2;

	/**
	 * Null until onCreateView binds it; reloadMeasurements and refreshDisplay return early while
	 * it is null.
	 */
	public static LineChart chart;

	/**
	 * Each list is ordered from the lowest band to the highest; selectEntry overwrites the limits
	 * of all but the last item from the selected record, and tintCircleByRange takes the first
	 * band whose limit exceeds the value.
	 */
	static public ArrayList<RangeItem> bmrRanges;
	static public ArrayList<RangeItem> bmiRanges;
	static public ArrayList<RangeItem> moistureRanges;
	static public ArrayList<RangeItem> muscleRanges;
	static public ArrayList<RangeItem> boneMassRanges;
	static public ArrayList<RangeItem> fatRateRanges;
	static public ArrayList<RangeItem> visceralFatRanges;

	/**
	 * A record's index here equals its chart entry's x value, because reloadMeasurements fills
	 * this list and the entry list in the same loop; the axis formatter and selectEntry depend on
	 * that match.
	 */
	public static ArrayList<WeightRecord> measurements = new ArrayList<>();
	/**
	 * Null means no point is selected; the metric blocks, edit button and delete dialog read the
	 * record from here.
	 */
	public static WeightRecord selectedMeasure;
	public static Spinner profileSpinner;
	/**
	 * Lets the first posted spinner selection pass without a reload, since onCreateView already
	 * calls reloadMeasurements itself; later selections do reload.
	 */
	public static boolean spinnerReady;


	/**
	 * Clears the selection and hides edit and delete, which need a selected record; with a null or
	 * empty list it shows "no data" and hides the metric blocks, otherwise it keeps them visible
	 * and asks the user to choose a point.
	 */
	static public void resetDisplay()
	{
		selectedMeasure = null;
		if(measurements==null || measurements.size()<=0)
		{
			if(weightTimeValue!=null) weightTimeValue.setText(R.string.no_data);
			showOverlayMessage(context.getString(R.string.no_data));

			if(blocksInfo!=null) blocksInfo.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(weightTimeValue!=null) weightTimeValue.setText(R.string.choose_point);
			if(blocksInfo!=null) blocksInfo.setVisibility(View.VISIBLE);
		}

		if(editButton!=null) editButton.setVisibility(View.INVISIBLE);
		if(deleteButton!=null) deleteButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads context and the MainActivity theme values, so context must already be set;
	 * onCreateView assigns it before calling this.
	 */
	static public void setupChart(LineChart chart)
	{
		// no description text
		chart.getDescription().setEnabled(false);

		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setScaleEnabled(true);
		chart.setDragEnabled(true);
		chart.setDoubleTapToZoomEnabled(false);

		chart.setNoDataText(context.getString(R.string.no_data));

		CustomMarkerView marker;
		// Marker layout follows the light or dark theme.
		if(MainActivity.lightTheme) marker = new CustomMarkerView(context, R.layout.weight_light_marker_view_layout);
		else marker = new CustomMarkerView(context, R.layout.weight_dark_marker_view_layout);
		// set the marker to the chart
		chart.setMarker(marker);

		// Ties chart taps to the rest of the class: a tapped point selects its record, and tapping
		// empty space clears the selection.
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
		{
			@Override
			public void onValueSelected(Entry e, Highlight h)
			{
				selectEntry(e);
			}

			@Override
			public void onNothingSelected()
			{
				resetDisplay();
			}
		});

		// legend
		Legend l = chart.getLegend();
		l.setEnabled(false);
		l.setTextColor(MainActivity.textColor);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(MainActivity.textColor);

		// The formatter reads measurements each time it draws, so it follows later reloads; x 2.0
		// maps to measurements.get(2), fractional x values are truncated by the cast, and values
		// outside the list give an empty label.
		xAxis.setValueFormatter(new IAxisValueFormatter()
		{
			SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yy");
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				if(value>=0 && value<measurements.size())
				{
					WeightRecord data = measurements.get((int) value);

					// Record time is in seconds; casting to long first keeps the multiply in long
					// arithmetic, where 1600000000 * 1000 would overflow an int.
					long millis = ((long)data.time)*1000l;
					return mFormat.format(new Date(millis));
				}
				return "";
			}
		});

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setTextColor(MainActivity.textColor);
		leftAxis.setEnabled(true);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setEnabled(false);
	}

	/**
	 * Marker shown over the selected point; it only changes where the view is drawn, and
	 * refreshContent keeps the default behaviour.
	 */
	static public class CustomMarkerView extends MarkerView
	{
		public MPPointF offset;

		/**
		 * Constructor. Sets up the MarkerView with a custom layout resource.
		 * @param layoutResource the layout resource to use for the MarkerView
		 */
		public CustomMarkerView(Context context, int layoutResource)
		{
			super(context, layoutResource);
		}

		// callbacks every time the MarkerView is redrawn, can be used to update the
		// content (user-interface)
		@Override
		public void refreshContent(Entry e, Highlight highlight)
		{
			super.refreshContent(e, highlight);
		}

		// center the marker on the point, computed once
		@Override
		public MPPointF getOffset()
		{
			// Cached after the first call, so the offset keeps the size the view had when first
			// drawn.
			if(offset==null) offset = new MPPointF(-(getWidth()/2), -(getHeight()/2));
			return offset;
		}

	}

	/**
	 * Sets the date and weight line, then either fills the body values or shows dashes with an
	 * explanatory overlay; the text views are used without null checks, so onCreateView must have
	 * bound them.
	 */
	static public void showMeasurement(WeightRecord measure)
	{
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
		String day = format.format(new Date(((long)measure.time) * 1000l));

		String unitName = MainService.appContext.getString(R.string.kg);
		// A distanceUnit of 1 means pounds; any other value shows kilograms. Records hold kilograms
		// and are converted only for display.
		if(MainService.userSettings.distanceUnit == 1) unitName = MainService.appContext.getString(R.string.lbs);
		// Muscle and bone mass below use the same pound conversion; moisture, fat rate and BMI are
		// shown unconverted.
		float weight = MainService.userSettings.distanceUnit == 1 ? AppUtils.kilogramsToPounds(measure.weight) : measure.weight;

		// Weight is truncated to two decimals, not rounded: 72.456 gives floor(7245.6) / 100 =
		// 72.45.
		weightTimeValue.setText(day+" — "+String.valueOf(Math.floor(weight*100f)/100.0)+" "+unitName);

		// Body values exist only when the impedance is neither marked failed by SyncUtils nor -1
		// nor 0.
		boolean hasBodyValues = !SyncUtils.isImpedanceFailed(measure.impedance) && measure.impedance!=-1 && measure.impedance!=0;
		if(hasBodyValues)
		{
			hideOverlay();

			// String.format uses the default locale, so a decimal comma is swapped for a dot:
			// "65,3" becomes "65.3".
			moistureValue.setText(""+(String.format("%.1f", measure.moisture).replace(",",".")));
			impedanceValue.setText(""+measure.impedance);

			muscleValue.setText(""+(String.format("%.1f", MainService.userSettings.distanceUnit == 1 ? AppUtils.kilogramsToPounds(measure.muscle) : measure.muscle).replace(",",".")));
			muscleUnit.setText(unitName);

			boneMassValue.setText(""+(String.format("%.1f", MainService.userSettings.distanceUnit == 1 ? AppUtils.kilogramsToPounds(measure.boneMass) : measure.boneMass).replace(",",".")));
			boneMassUnit.setText(unitName);

			visceralFatValue.setText(""+measure.visceralFat);

			fatRateValue.setText(""+(String.format("%.1f", measure.fatRate).replace(",",".")));

			bmiValue.setText(""+(String.format("%.1f", measure.bmi).replace(",",".")));
			bmrValue.setText(""+measure.bmr);

			if(moistureCircle!=null) moistureCircle.setVisibility(View.VISIBLE);
			if(muscleCircle!=null) muscleCircle.setVisibility(View.VISIBLE);
			if(boneMassCircle!=null) boneMassCircle.setVisibility(View.VISIBLE);
			if(fatRateCircle!=null) fatRateCircle.setVisibility(View.VISIBLE);
			if(visceralFatCircle!=null) visceralFatCircle.setVisibility(View.VISIBLE);
			if(bmiCircle!=null) bmiCircle.setVisibility(View.VISIBLE);
			if(bmrCircle!=null) bmrCircle.setVisibility(View.VISIBLE);
		}
		else
		{
			// The failed check comes first; a zero impedance gets its own message, and -1 hides
			// the overlay while the fields still show dashes.
			if(SyncUtils.isImpedanceFailed(measure.impedance))
			{
				setOverlayMessages(context.getString(R.string.no_data), context.getString(R.string.fail_measure_impedance));
			}
			else if(measure.impedance == 0)
			{
				setOverlayMessages(context.getString(R.string.no_data), context.getString(R.string.no_impedance));
			}
			else
			{
				hideOverlay();
			}

			moistureValue.setText("-");
			impedanceValue.setText("-");

			muscleValue.setText("-");

			boneMassValue.setText("-");

			visceralFatValue.setText("-");

			fatRateValue.setText("-");

			bmiValue.setText("-");
			bmrValue.setText("-");

			// Circles are removed so no colour is shown for values that don't exist.
			if(moistureCircle!=null) moistureCircle.setVisibility(View.GONE);
			if(muscleCircle!=null) muscleCircle.setVisibility(View.GONE);
			if(boneMassCircle!=null) boneMassCircle.setVisibility(View.GONE);
			if(fatRateCircle!=null) fatRateCircle.setVisibility(View.GONE);
			if(visceralFatCircle!=null) visceralFatCircle.setVisibility(View.GONE);
			if(bmiCircle!=null) bmiCircle.setVisibility(View.GONE);
			if(bmrCircle!=null) bmrCircle.setVisibility(View.GONE);
		}

		// Reached on both branches, so any shown record can be edited or deleted.
		if(blocksInfo!=null) blocksInfo.setVisibility(View.VISIBLE);
		if(editButton!=null) editButton.setVisibility(View.VISIBLE);
		if(deleteButton!=null) deleteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps the entry's x back to its record, fills and tints the range circles when the record has
	 * impedance, then always shows the record.
	 */
	static public void selectEntry(Entry e)
	{
		selectedMeasure = measurements.get((int)e.getX());

		if(SyncUtils.hasImpedance(selectedMeasure.impedance))
		{
			// calculate the body parameters if they are missing
			if(selectedMeasure.moistureInsufficientMax==-1)
			{
				ProfileData profile = WeightProfileDB.getProfile(selectedMeasure.profileId);
				if(profile!=null)
				{
					WeightUtil.calculateBodyMetrics(profile, selectedMeasure);

					WeightDatabase.update(selectedMeasure);
				}
			}

			// The range lists must exist here; onCreateView builds them before its own
			// reloadMeasurements call.
			moistureRanges.get(0).limit = selectedMeasure.moistureInsufficientMax;
			moistureRanges.get(1).limit = selectedMeasure.moistureNormalMax;
			tintCircleByRange(moistureCircle, moistureRanges, selectedMeasure.moisture);

			muscleRanges.get(0).limit = selectedMeasure.muscleInsufficientMax;
			muscleRanges.get(1).limit = selectedMeasure.muscleNormalMax;
			tintCircleByRange(muscleCircle, muscleRanges, selectedMeasure.muscle);

			boneMassRanges.get(0).limit = selectedMeasure.boneMassInsufficientMax;
			boneMassRanges.get(1).limit = selectedMeasure.boneMassNormalMax;
			tintCircleByRange(boneMassCircle, boneMassRanges, selectedMeasure.boneMass);

			fatRateRanges.get(0).limit = selectedMeasure.fatRateVeryLowMax;
			fatRateRanges.get(1).limit = selectedMeasure.fatRateLowMax;
			fatRateRanges.get(2).limit = selectedMeasure.fatRateNormalMax;
			fatRateRanges.get(3).limit = selectedMeasure.fatRateAboveAverageMax;
			tintCircleByRange(fatRateCircle, fatRateRanges, selectedMeasure.fatRate);

			visceralFatRanges.get(0).limit = selectedMeasure.visceralFatNormalMax;
			visceralFatRanges.get(1).limit = selectedMeasure.visceralFatHighMax;
			tintCircleByRange(visceralFatCircle, visceralFatRanges, selectedMeasure.visceralFat);

			// Basal metabolic rate has a single limit: a value below the goal gets the first
			// colour, anything else the second.
			bmrRanges.get(0).limit = selectedMeasure.bmrGoal;
			tintCircleByRange(bmrCircle, bmrRanges, selectedMeasure.bmr);

			bmiRanges.get(0).limit = selectedMeasure.bmiLowMax;
			bmiRanges.get(1).limit = selectedMeasure.bmiNormalMax;
			bmiRanges.get(2).limit = selectedMeasure.bmiSlightObesityMax;
			tintCircleByRange(bmiCircle, bmiRanges, selectedMeasure.bmi);
		}

		showMeasurement(selectedMeasure);
	}

	/**
	 * With fat rate limits 10, 15, 25, 30 and a value of 22, the loop skips 10 and 15 and picks
	 * the third band at 25; a value of 35 falls through to the last band, whose limit is never
	 * read; a value equal to a limit goes to the next band because the test is strict.
	 */
	static public void tintCircleByRange(View view, ArrayList<RangeItem> rangeItems, float value)
	{
		int color = -1;

		// first range whose limit is above the value, or the last one
		for(int n=0; n<rangeItems.size(); n++)
		{
			RangeItem rangeItem = rangeItems.get(n);

			// The color check keeps the first match; the last item acts as the catch-all band.
			if(color==-1 && (n==(rangeItems.size()-1) || value<rangeItem.limit))
			{
				color = rangeItem.color;
			}
		}

		// The filter is set on the view's background drawable, with the band colour drawn over it.
		view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_OVER);
	}

	/**
	 * Posted to the main looper so a caller on any thread can update the label; the null check
	 * covers calls before onCreateView.
	 */
	static public void setConnectionState(final String state)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(connectionState!=null) connectionState.setText(state);
			}
		});
	}

	/**
	 * Hiding is expressed as a null first message, which setOverlayMessages treats as "no
	 * overlay".
	 */
	static public void hideOverlay()
	{
		setOverlayMessages(null, null);
	}

	static public void showOverlayMessage(String message)
	{
		setOverlayMessages(message, null);
	}

	/**
	 * Runs in post order on the main looper, so a hide followed by a show ends shown; visibility
	 * read right after the call still reflects the old state.
	 */
	static public void setOverlayMessages(final String message1, final String message2)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(message1==null)
				{
					if(overlayBlock!=null) overlayBlock.setVisibility(View.GONE);
					if(overlayText!=null) overlayText.setVisibility(View.GONE);
					if(overlayText2!=null) overlayText2.setVisibility(View.GONE);
				}
				else
				{
					if(overlayBlock!=null) overlayBlock.setVisibility(View.VISIBLE);
					if(overlayText!=null) overlayText.setVisibility(View.VISIBLE);

					if(overlayText2==null) return;

					if(overlayText!=null) overlayText.setText(message1);

					// The second line appears only when a second message is given.
					if(message2==null) overlayText2.setVisibility(View.GONE);
					else
					{
						overlayText2.setVisibility(View.VISIBLE);
						overlayText2.setText(message2);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the list and chart for the current profile; a null result from the database leaves
	 * the selection as it was and plots an empty data set.
	 */
	static public void reloadMeasurements()
	{
		if(chart==null) return;

		measurements.clear();
		ArrayList<Entry> values = new ArrayList<>();

		int profileId = MainService.userSettings.weightProfileId;
		// 0L is passed as the start argument together with the current profile id.
		ArrayList<WeightRecord> allRecords = WeightDatabase.getRecords(0L, profileId);
		if(allRecords!=null)
		{
			for(int n=0; n<allRecords.size(); n++)
			{
				WeightRecord record = allRecords.get(n);
				measurements.add(record);
				float weightData = record.weight;

				if(MainService.userSettings.distanceUnit == 1) weightData = AppUtils.kilogramsToPounds(weightData);
				// x is the entry count before adding, so entries get x 0, 1, 2 … matching their
				// index in measurements.
				values.add(new Entry(values.size(), weightData));
			}

			// Selects the last record returned; an empty result resets the panel to "no data".
			if(allRecords.size()>0) selectEntry(values.get(values.size()-1));
			else resetDisplay();
		}

		updateChartData(values);
	}

	/**
	 * Redraws the current selection from memory without reading the database again.
	 */
	public static void refreshDisplay()
	{
		// Like reloadMeasurements, nothing to redraw before onCreateView (a sync can come first).
		if(chart==null) return;
		if(selectedMeasure!=null) showMeasurement(selectedMeasure);
		else resetDisplay();
	}

	/**
	 * Replaces the chart data and scrolls to its right end; the highlight colour uses
	 * R.color.none, so selection is marked by the marker view rather than a highlight line.
	 */
	static public void updateChartData(ArrayList<Entry> values)
	{
		LineDataSet set1 = new LineDataSet(values, "DataSet 1");
		set1.setColor(MainActivity.moduleWeightDark);
		set1.setLineWidth(2f);
		set1.setDrawCircles(true);
		set1.setCircleRadius(6f);
		set1.setCircleHoleRadius(3.5f);
		set1.setCircleColor(MainActivity.moduleWeightDark);
		set1.setCircleHoleColor(Color.WHITE);
		set1.setHighLightColor(context.getResources().getColor(R.color.none));
		set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		set1.setDrawValues(false);

		// create a data object with the data sets
		LineData data = new LineData(set1);

		int size = values.size();

		// set data
		chart.setData(data);
		chart.highlightValue(size, 0, false);
		chart.fitScreen();
		// fitScreen resets the zoom, then the minimum x scale is size / 10: 30 points give a
		// minimum of 3, so roughly ten points fit the screen at most zoom-out.
		chart.setScaleMinima(size / 10f, 1f);
		// Scrolls so the last entries, at the highest x values, are in view.
		chart.moveViewTo(size, 1f, YAxis.AxisDependency.RIGHT);

	}

	/**
	 * Fills the toolbar spinner with the saved profiles plus a trailing "profiles settings" entry,
	 * selects the current profile and installs a listener that saves a new choice and reloads.
	 */
	static public void updateProfileSpinner()
	{
		if(MainService.userSettings==null)
		{
			AppUtils.logDebug("WeightFragment.UpdateProfileSpinner MainService.mSettingsInfo == null");
			return;
		}

		// Needs context for the settings label and the intents below, so it does nothing before
		// onCreateView.
		if(context == null) return;

		// list of profiles
		List<ProfileData> entries = new ArrayList<>();
		ArrayList<ProfileData> profiles = WeightProfileDB.getProfileList();

		if(profiles!=null)
		{
			for(int n=0; n<profiles.size(); n++)
			{
				ProfileData item = profiles.get(n);
				if(item.id == MainService.userSettings.weightMainProfile)
				{
					// Marks the main profile in the list by appending " *" to the name it
					// displays.
					item.name += " *";
				}

				entries.add(item);
			}
		}

		// profiles settings
		entries.add(new ProfileData(-1, context.getString(R.string.profiles_settings)));

		// profile spinner
		SpinnerItemAdapter adapter = new SpinnerItemAdapter(MainActivity.actionBar.getThemedContext(), entries);
		profileSpinner.setAdapter(adapter);

		// Stays 0, the first entry, when no profile matches the saved id.
		int profileIndex = 0;
		for(int n=0; n<entries.size(); n++)
		{
			ProfileData item = entries.get(n);
			if(item.id == MainService.userSettings.weightProfileId) profileIndex = n;
		}

		profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				int profileId = ((ProfileData)parent.getItemAtPosition(position)).id;

				// Picking the settings entry puts the spinner back on the saved profile, which
				// fires this listener again for that profile, and opens the profiles settings
				// screen.
				if(profileId == -1)
				{
					// return to profile before
					for(int n=0; n<entries.size(); n++)
					{
						ProfileData item = entries.get(n);
						if(item.id == MainService.userSettings.weightProfileId)
						{
							profileSpinner.setSelection(n);
							break;
						}
					}

					Intent settingsIntent = new Intent(context, WeightProfilesSettingsActivity.class);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(settingsIntent);
					return;
				}

				// The choice is saved before the reload so reloadMeasurements reads the new id
				// from the settings.
				MainService.userSettings.weightProfileId = profileId;
				SettingsDatabase.updateSettings();

				// on change profile
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if(spinnerReady) reloadMeasurements();
						else spinnerReady = true;
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		profileSpinner.setSelection(profileIndex);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.toolbar_menu_add_settings, menu);
	}

	/**
	 * Order matters: context must be set before the spinner and chart use it, the range lists and
	 * views must exist before reloadMeasurements selects a record, and the chart is bound last so
	 * the reload's null guard passes only when everything else is ready.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.weight_fragment, container, false);

		context = getActivity().getApplicationContext();

		if(!MainActivity.actionBar.isShowing()) MainActivity.actionBar.show();

		MainActivity.actionBar.setTitle("");
		MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleWeight));

		if(MainActivity.statusbarChangeColor)
		{
			MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleWeight);
		}

		// The spinner belongs to the activity's toolbar, not this layout, so it is found through
		// the drawer layout and hidden again in onDestroyView.
		profileSpinner = MainActivity.drawerLayout.findViewById(R.id.toolbar_spinner);
		if(profileSpinner!=null) profileSpinner.setVisibility(View.VISIBLE);

		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
		{
			profileSpinner.setDropDownVerticalOffset(-116);
		}

		// Reset before the spinner is set up so its first selection callback does not reload a
		// second time.
		spinnerReady = false;
		updateProfileSpinner();

		// Item order must match the limits selectEntry writes: index 0 gets the insufficient
		// maximum, index 1 the normal maximum, and the last band is open-ended.
		moistureRanges = new ArrayList<>();
		moistureRanges.add(new RangeItem(HeartRateFragment.colorWarning, context.getString(R.string.insufficient)));
		moistureRanges.add(new RangeItem(HeartRateFragment.colorNormal, context.getString(R.string.normal)));
		moistureRanges.add(new RangeItem(HeartRateFragment.colorGood, context.getString(R.string.good)));

		muscleRanges = new ArrayList<>();
		muscleRanges.add(new RangeItem(HeartRateFragment.colorWarning, context.getString(R.string.insufficient)));
		muscleRanges.add(new RangeItem(HeartRateFragment.colorNormal, context.getString(R.string.normal)));
		muscleRanges.add(new RangeItem(HeartRateFragment.colorGood, context.getString(R.string.good)));

		boneMassRanges = new ArrayList<>();
		boneMassRanges.add(new RangeItem(HeartRateFragment.colorWarning, context.getString(R.string.insufficient)));
		boneMassRanges.add(new RangeItem(HeartRateFragment.colorNormal, context.getString(R.string.normal)));
		boneMassRanges.add(new RangeItem(HeartRateFragment.colorGood, context.getString(R.string.good)));

		// Visceral fat runs the other way: the lowest band is the normal one.
		visceralFatRanges = new ArrayList<>();
		visceralFatRanges.add(new RangeItem(HeartRateFragment.colorNormal, context.getString(R.string.normal)));
		visceralFatRanges.add(new RangeItem(HeartRateFragment.colorWarning, context.getString(R.string.high)));
		visceralFatRanges.add(new RangeItem(HeartRateFragment.colorHigh, context.getString(R.string.very_high)));

		// Five bands for four limits, fat rate values run very low, low, normal, above average,
		// high.
		fatRateRanges = new ArrayList<>();
		fatRateRanges.add(new RangeItem(HeartRateFragment.colorVeryLow, context.getString(R.string.very_low)));
		fatRateRanges.add(new RangeItem(HeartRateFragment.colorGood, context.getString(R.string.low)));
		fatRateRanges.add(new RangeItem(HeartRateFragment.colorNormal, context.getString(R.string.normal)));
		fatRateRanges.add(new RangeItem(HeartRateFragment.colorWarning, context.getString(R.string.above_average)));
		fatRateRanges.add(new RangeItem(HeartRateFragment.colorHigh, context.getString(R.string.high)));

		bmiRanges = new ArrayList<>();
		bmiRanges.add(new RangeItem(HeartRateFragment.colorGood, context.getString(R.string.low)));
		bmiRanges.add(new RangeItem(HeartRateFragment.colorNormal, context.getString(R.string.normal)));
		bmiRanges.add(new RangeItem(HeartRateFragment.colorWarning, context.getString(R.string.slight_obesity)));
		bmiRanges.add(new RangeItem(HeartRateFragment.colorBad, context.getString(R.string.obesity)));

		bmrRanges = new ArrayList<>();
		bmrRanges.add(new RangeItem(HeartRateFragment.colorBad, context.getString(R.string.goal_not_reached)));
		bmrRanges.add(new RangeItem(HeartRateFragment.colorNormal, context.getString(R.string.goal_reached)));

		connectionState = rootView.findViewById(R.id.connection_state);
		connectionState.setText(MainService.weightApi.getStatusText());

		weightTimeValue = rootView.findViewById(R.id.weight_time_value);

		impedanceValue = rootView.findViewById(R.id.impedance);

		moistureValue = rootView.findViewById(R.id.moisture);
		moistureCircle = rootView.findViewById(R.id.moisture_circle);

		muscleValue = rootView.findViewById(R.id.muscle);
		muscleUnit = rootView.findViewById(R.id.muscle_unit);
		muscleCircle = rootView.findViewById(R.id.muscle_circle);

		boneMassValue = rootView.findViewById(R.id.bone_mass);
		boneMassUnit = rootView.findViewById(R.id.bone_mass_unit);
		boneMassCircle = rootView.findViewById(R.id.bone_mass_circle);

		visceralFatValue = rootView.findViewById(R.id.visceral_fat);
		visceralFatCircle = rootView.findViewById(R.id.visceral_fat_circle);

		fatRateValue = rootView.findViewById(R.id.fat_rate);
		fatRateCircle = rootView.findViewById(R.id.fat_rate_circle);

		bmiValue = rootView.findViewById(R.id.bmi);
		bmiCircle = rootView.findViewById(R.id.bmi_circle);

		bmrValue = rootView.findViewById(R.id.bmr);
		bmrCircle = rootView.findViewById(R.id.bmr_circle);

		// Each metric block passes its own type number, 0 to 7, and the selected value to
		// openParamPopup; nothing opens until a point is selected.
		RelativeLayout moistureBlock = rootView.findViewById(R.id.moisture_block);
		if(moistureBlock!=null) moistureBlock.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(selectedMeasure!=null) openParamPopup(0, selectedMeasure.moisture);
				}
			}
		);

		RelativeLayout impedanceBlock = rootView.findViewById(R.id.impedance_block);
		if(impedanceBlock!=null) impedanceBlock.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(selectedMeasure!=null) openParamPopup(1, selectedMeasure.impedance);
				}
			}
		);

		RelativeLayout muscleBlock = rootView.findViewById(R.id.muscle_block);
		if(muscleBlock!=null) muscleBlock.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(selectedMeasure!=null) openParamPopup(2, selectedMeasure.muscle);
				}
			}
		);

		RelativeLayout boneMassBlock = rootView.findViewById(R.id.bone_mass_block);
		if(boneMassBlock!=null) boneMassBlock.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(selectedMeasure!=null) openParamPopup(3, selectedMeasure.boneMass);
				}
			}
		);

		RelativeLayout visceralFatBlock = rootView.findViewById(R.id.visceral_fat_block);
		if(visceralFatBlock!=null) visceralFatBlock.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(selectedMeasure!=null) openParamPopup(4, selectedMeasure.visceralFat);
				}
			}
		);

		RelativeLayout fatRateBlock = rootView.findViewById(R.id.fat_rate_block);
		if(fatRateBlock!=null) fatRateBlock.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(selectedMeasure!=null) openParamPopup(5, selectedMeasure.fatRate);
				}
			}
		);

		RelativeLayout bmrBlock = rootView.findViewById(R.id.bmr_block);
		if(bmrBlock!=null) bmrBlock.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(selectedMeasure!=null) openParamPopup(6, selectedMeasure.bmr);
				}
			}
		);

		RelativeLayout bmiBlock = rootView.findViewById(R.id.bmi_block);
		if(bmiBlock!=null) bmiBlock.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(selectedMeasure!=null) openParamPopup(7, selectedMeasure.bmi);
				}
			}
		);

		blocksInfo = rootView.findViewById(R.id.blocks_info);
		dateIcon = rootView.findViewById(R.id.date);
		deleteButton = rootView.findViewById(R.id.delete_button);
		editButton = rootView.findViewById(R.id.edit_button);

		if(blocksInfo!=null) blocksInfo.setVisibility(View.INVISIBLE);
		if(editButton!=null) editButton.setVisibility(View.INVISIBLE);
		if(deleteButton!=null) deleteButton.setVisibility(View.INVISIBLE);

		overlayBlock = rootView.findViewById(R.id.overlay_block);
		overlayText = rootView.findViewById(R.id.overlay_text);
		overlayText2 = rootView.findViewById(R.id.overlay_text2);

		// The record is identified by its timestamp; the button is only visible after
		// showMeasurement has run for a selected record.
		editButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, WeightMeasureEditActivity.class);
				intent.putExtra("time", selectedMeasure.time);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(selectedMeasure!=null)
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									// Deletion is keyed by the record's time, the same key the
									// edit screen receives.
									WeightDatabase.delete(selectedMeasure.time);
									WeightUtil.processNewWeightData(null);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.confirm)).setPositiveButton(getString(R.string.delete), dialogClickListener).setNegativeButton(getString(R.string.close), dialogClickListener).show();
				}
			}
		});

		if(MainActivity.lightTheme)
		{
			dateIcon.setImageResource(R.drawable.baseline_date_range_black_48dp);
			deleteButton.setImageResource(R.drawable.baseline_delete_black_48dp);
		}
		else
		{
			dateIcon.setImageResource(R.drawable.baseline_date_range_white_48dp);
			deleteButton.setImageResource(R.drawable.baseline_delete_white_48dp);
		}

		// Bound last; setupChart needs the context set above, and reloadMeasurements needs the
		// range lists and metric views.
		chart = rootView.findViewById(R.id.chart1);
		setupChart(chart);
		reloadMeasurements();

		WeightUtil.init();

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		// The spinner lives in the shared toolbar, so it is hidden when this view goes away rather
		// than left over other screens.
		super.onDestroyView();
		if(WeightFragment.profileSpinner!=null) WeightFragment.profileSpinner.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent settingsIntent;
		switch(item.getItemId())
		{
			case R.id.toolbar_action_add:
				// Opens the editor for a new measurement in the current profile.
				Intent intent = new Intent(WeightFragment.context, WeightMeasureEditActivity.class);
				intent.putExtra("profile", MainService.userSettings.weightProfileId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				WeightFragment.context.startActivity(intent);
				break;
			case R.id.toolbar_action_settings:
				settingsIntent = new Intent(context, WeightSettingsActivity.class);
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(settingsIntent);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The settings action is hidden each time the menu is prepared, leaving only the add action
	 * visible.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.toolbar_action_settings);
		item.setVisible(false);
	}

	/**
	 * Opens the metric detail popup only while the overlay is gone, that is when body values are
	 * shown; since overlay changes are posted, the visibility read here reflects the last change
	 * already run on the main looper.
	 */
	public void openParamPopup(int param, float value)
	{
		if(overlayBlock.getVisibility()==View.GONE)
		{
			// The popup's open flag is set before the activity is started.
			WeightParamPopup.isPopupOpen = true;
			Intent intent = new Intent(context, WeightParamPopup.class);
			intent.putExtra("type", param);
			intent.putExtra("value", value);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
		setHasOptionsMenu(true);
	}
}
