/*
 * Draws one or more sleep records on a noon-to-noon timeline, with labels every two hours and the
 * previous and current dates at the sides. SleepChart is a padded container: initViews reads the
 * display density into the static screenDensity, builds the shared paints and adds a Timeline
 * child, and onSizeChanged sizes that child to the padded area. Timeline then derives its scale
 * and marker paths in its own onSizeChanged and, in onDraw, reads the outer records, date and
 * dayCount set through the setters. SleepParser splits each record into coloured segments laid end
 * to end from the record's start time.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.SleepParser;
import unnamed.SleepRecord;
import unnamed.SleepSegment;

public class SleepChart extends ViewGroup {
	public int textSize;
	public int smallTextSize;
	public Paint backgroundPaint;
	public Paint barPaint;
	public Paint axisPaint;
	public Paint labelPaint;
	public Paint gridPaint;
	public RectF bounds = new RectF();
	
	public Timeline timeline;
	
	public ArrayList<SleepRecord> records;
	public int date;
	public int dayCount;
	
	/**
	 * Shared by every instance and overwritten by each initViews; dpToPx reads it, so it must be
	 * set before any size is converted.
	 */
	public static int screenDensity;	
	
	public SleepChart(Context context) {
		super(context);
		initViews();
	}
	public SleepChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Keeps the Timeline background and backgroundPaint the same colour, so the start and end
	 * markers, filled with backgroundPaint, read as notches cut out of the bars.
	 */
	public void applyColor(int color) {
		timeline.setBackgroundColor(color);
		backgroundPaint.setColor(color);
	}
	
	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}
	
	public void setRecords(ArrayList<SleepRecord> records) {
		this.records = records;
	}
	
	public void setDate(int date) {
		this.date = date;
	}
	
	public final void initViews() {
		if (!isInEditMode())
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// determine screen density
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// This must come before the dpToPx calls below and before the Timeline is created, because
		// its constructor converts its margins with dpToPx.
		screenDensity = dm.densityDpi;
		
		smallTextSize = dpToPx(6);
		textSize = dpToPx(10);
		
		// create paints
		barPaint = new Paint();
		barPaint.setColor(MainActivity.moduleSleep);
		barPaint.setStyle(Paint.Style.FILL);	
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.FILL);
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (MainActivity.lightTheme)
			axisPaint.setColor(Color.BLACK);
		else
			axisPaint.setColor(Color.WHITE);
		axisPaint.setTextSize(smallTextSize);
		axisPaint.setTextAlign(Paint.Align.LEFT);	
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (MainActivity.lightTheme)
			labelPaint.setColor(Color.BLACK);
		else
			labelPaint.setColor(Color.WHITE);
		labelPaint.setTextSize(textSize);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		gridPaint = new Paint();
		gridPaint.setColor(MainActivity.colorLine);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);	
	
		// create sub-views
		addView(timeline = new Timeline(getContext()));
		
    }
	
	@Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
		// children are laid out in onSizeChanged()
	}
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	    int horizontalPadding = getPaddingLeft() + getPaddingRight();
	    int verticalPadding = getPaddingTop() + getPaddingBottom();   

	    // The view size minus padding, then moved to start at the left and top padding; w 500 with
	    // 10 px padding on each side gives a rect from x 10 to 490.
	    bounds = new RectF(0, 0, w - horizontalPadding, h - verticalPadding);
	    bounds.offsetTo(getPaddingLeft(), getPaddingTop());

	    timeline.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
	}
	
	@Override 
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
		
	public class Timeline extends View {
		/**
		 * Thirteen labels mark twelve two-hour intervals from noon to noon, matching the 12-hour
		 * shift applied to record start times in onDraw.
		 */
		public String[] labels = {
				"12", 
				"14",
				"16",
				"18",
				"20",
				"22",
				"00",
				"02",	
				"04",
				"06",
				"08",
				"10",
				"12"				
		};

		public float labelStep;	
		public int width;
		public int height;
		public RectF bounds;	
		public float scale;	
		public Path leftMarker;
		public Path rightMarker;
		
		public int bottomMargin;
		public int sideMargin;
		public int topMargin;
		public int markerWidth;	
		
		public int deepColor;
		public int lightColor;
		public int awakeColor;
		
		public Timeline(Context context) {
			super(context);
			
			this.bottomMargin = dpToPx(10);
			this.sideMargin = dpToPx(10);
			this.topMargin = dpToPx(10);
			this.markerWidth = dpToPx(6);
			
			deepColor = MainActivity.moduleSleepDark; 
			lightColor = MainActivity.moduleSleep;
			awakeColor = MainActivity.awakeColor;
		}
	
		public void drawAxis(Canvas canvas) {		
			// The axis sits at bounds.height() - bottomMargin - topMargin, the same y where the
			// bars end; each label is centred at sideMargin + labelStep * i, 4 dp plus textSize
			// below it.
			canvas.drawLine(
					sideMargin, 
					bounds.height() - bottomMargin - topMargin, 
					bounds.width() - sideMargin, 
					bounds.height() - bottomMargin - topMargin, 
					gridPaint);
			
			for (int i = 0; i < labels.length; i++) {
				canvas.drawText(
						labels[i],						
						(int)(labelStep * i) + sideMargin,
						bounds.height() - bottomMargin + textSize - topMargin + dpToPx(4),
						labelPaint);
			}
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
				
			if (!this.isInEditMode() && records != null) {
				for (int r = 0; r < records.size(); r++) {
					SleepRecord record = records.get(r);
					
					// When BandController.activateService() returns false and more than one day is
					// shown, each record is replaced by the centred R.string.only_in_pro text and
					// skipped.
					if (!BandController.activateService() && dayCount > 1) {
						labelPaint.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(
								MainService.appContext.getString(R.string.only_in_pro), 
								bounds.width() / 2f, 
								height / 2, 
								labelPaint);
						continue;
					}

					// Record times are in seconds, so this is the length in minutes; the start is
					// multiplied by 1000 below because Calendar takes milliseconds.
					int duration = (record.endTime - record.startTime) / 60;
								
					Calendar time = Calendar.getInstance();
					time.setTimeInMillis((long)record.startTime * 1000);
					// Shifting back 12 hours puts noon at minute 0 of the axis: a start at 23:30
					// becomes 11:30, so minutes is 690, and with a 440 px width (scale about
					// 0.306) the bar starts 210 px after sideMargin.
					time.add(Calendar.HOUR_OF_DAY, -12);				
									
					int minutes = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE); 	
					
					int leftBorder = (int)(minutes * scale) + sideMargin;
					int rightBorder = (int)((minutes + duration) * scale) + sideMargin;
								
					ArrayList<SleepSegment> segments = SleepParser.parseSegments(record.stages);
					
					for (int i = 0; i < segments.size(); i++) {
						SleepSegment segment = segments.get(i);
						
						// barPaint is shared, so its colour is set for every segment; any type
						// other than awake or deep gets the light colour.
						if (segment.type == SleepParser.TYPE_AWAKE)	{
							barPaint.setColor(awakeColor);
						}
						else if (segment.type == SleepParser.TYPE_DEEP) {
							barPaint.setColor(deepColor);
						}
						else
							barPaint.setColor(lightColor);
						
						int left = (int)((minutes) * scale) + sideMargin;	
						int right = (int)((minutes + segment.duration) * scale) + sideMargin;	
							
						canvas.drawRect(
								left, 
								topMargin, 
								right, 
								bounds.height() - bottomMargin - topMargin, 
								barPaint);
						
						minutes += segment.duration;
					}	
					
					if (record.hasLeftMarker) {
						// The translation is undone right away so later records and the axis are
						// drawn in untranslated coordinates.
						canvas.translate(leftBorder, 0);			
						canvas.drawPath(leftMarker, backgroundPaint);
						canvas.translate(-leftBorder, 0);
					}
					
					if (record.hasRightMarker) {
						canvas.translate(rightBorder, 0);			
						canvas.drawPath(rightMarker, backgroundPaint);
						canvas.translate(-rightBorder, 0);
					}
				}
			}
			
			// draw axis
			labelPaint.setTextAlign(Paint.Align.CENTER);				
			drawAxis(canvas);	
			
			// draw date labels of the previous and the current day
			String leftText = AppUtils.formatDate(date - 86400);

			// date is in seconds, so date - 86400 is one day earlier; it labels the left (noon)
			// edge and date labels the right edge.
			labelPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(leftText,
					sideMargin + dpToPx(4),
					height / 2,
					labelPaint);
			
			String rightText = AppUtils.formatDate(date);
			
			labelPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(rightText,
					bounds.width() - sideMargin - dpToPx(4),
					height / 2,
					labelPaint);
		}
		
		@Override 
		public void onSizeChanged(int w, int h, int oldw, int oldh) {		    
		    bounds = new RectF(0, 0, w, h);
		    width = w - sideMargin * 2;
		    height = h;
		    
		    scale = width / 1440f;
	    
	    	// This is float division over 12 intervals, so the step keeps its fraction. For example,
	    	// 440/12 gives 36.67.
	    	labelStep = (w - sideMargin * 2) / (float)(labels.length - 1);
	    	
	    	// start and end markers
	    	leftMarker = new Path();
	    	// A right triangle with its vertical edge at the translation point, markerWidth wide
	    	// at the top and tapering to the bottom; filling closes the path.
	    	leftMarker.moveTo(0, 0);
	    	leftMarker.lineTo(markerWidth, 0);
	    	leftMarker.lineTo(0, bounds.height() - bottomMargin); 
	    	
	    	rightMarker = new Path();
	    	rightMarker.moveTo(0, 0);
	    	rightMarker.lineTo(-markerWidth, 0);
	    	rightMarker.lineTo(0, bounds.height() - bottomMargin); 
		}
	}
	
	public static int dpToPx(float dp) {
		// Scales by density over the 160 dpi baseline and truncates; at 480 dpi, dpToPx(6) gives
		// 18.
		return (int)(dp * (screenDensity / (float) DisplayMetrics.DENSITY_DEFAULT));
	}
}
