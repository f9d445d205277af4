/*
 * Shows one sleep record as a row of coloured stage bars, with start, end and awake-minute text,
 * and lets a tap select one bar. setRecord parses the record's stages into segments and clears the
 * selection; initViews reads the density, builds the paints and adds a SleepSegments child that
 * onSizeChanged stretches over the padded area. SleepSegments.onDraw and onInterceptTouchEvent
 * both scale minutes by width / duration from the same running pos total, so a tap's x maps to the
 * bar drawn there. A hit stores the segment index and a caption in selectedIndex and selectedText,
 * which the next draw shows.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.SleepParser;
import unnamed.SleepRecord;
import unnamed.SleepSegment;

public class SleepChartExt extends ViewGroup {
	public Paint backgroundPaint;
	public Paint textPaint;
	public Paint linePaint;
	
	public int textSize;
	
	public RectF bounds = new RectF();
	
	public SleepSegments segmentsView;
	public ArrayList<SleepSegment> segments;
	public String awakeText;
	public String selectedText = "";	
	/**
	 * -1 means no segment is highlighted.
	 */
	public int selectedIndex = -1;
	public SleepRecord record;
	
	public static int screenDensity;	
	
	public Context context;
	
	public SleepChartExt(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	public SleepChartExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Fills R.string.awake_minutes with the count; the result is drawn centred under the bars.
	 */
	public void setAwakeMinutes(int minutes) {
		awakeText = String.format(
				context.getString(R.string.awake_minutes), 
				minutes);
	}
	
	public void setBackColor(int color) {
		segmentsView.setBackgroundColor(color);
	}
	
	public void setRecord(SleepRecord record) {
		this.record = record;
		// A new record always resets the selection; a null record keeps the old segments but stops
		// both drawing and hit-testing, which check record first.
		selectedIndex = -1;
		selectedText = "";
		if (record != null)
			segments = SleepParser.parseSegments(record.stages);
	}
	
	public final void initViews() {
		if (!isInEditMode())
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
		// determine screen density
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.densityDpi;

		textSize = dpToPx(12);
		
		// create paints
		backgroundPaint = new Paint();
		backgroundPaint.setColor(MainActivity.moduleSleep);
		backgroundPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(MainActivity.textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.LEFT);
		linePaint = new Paint();
		linePaint.setColor(MainActivity.colorLine);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		
		// create sub-views
		addView(segmentsView = new SleepSegments(getContext()));		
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
    
	    bounds = new RectF(0, 0, w - horizontalPadding, h - verticalPadding);
	    bounds.offsetTo(getPaddingLeft(), getPaddingTop());

	    segmentsView.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
	}
	
	@Override 
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onInterceptTouchEvent (MotionEvent event) {
		// Every path returns true, so this group intercepts all touches and its child never
		// receives them; only ACTION_DOWN is acted on.
		if (record == null || segments == null)
			return true;
		
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		
		// x is made relative to the bars: first to the padded area through bounds.left, then past
		// the child's sideMargin, the same offset the bars are drawn with.
		int x = (int)(event.getX() - bounds.left) - segmentsView.sideMargin;

		int duration = (record.endTime - record.startTime) / 60;
		
		// Same scale as SleepSegments.onDraw; a 300 px width and a 480-minute record give 0.625 px
		// per minute, so a segment at pos 120 lasting 40 minutes spans x 75 to 100 and a tap at 80
		// selects it.
		float scale = (float)segmentsView.width / duration;
		
		int pos = 0;
		
		for (int i = 0; i < segments.size(); i++) {
			SleepSegment segment = segments.get(i);
			
			int start = (int)(scale * pos);
			int end = (int)(scale * (pos + segment.duration));
					
			if (x >= start && x < end)	{
				// tapping the selected segment again clears the selection
				if (selectedIndex == i) {
					selectedIndex = -1;
					selectedText = "";
				}
				else {
					selectedIndex = i;
					
					String typeText = "";	
					if (segment.type == SleepParser.TYPE_DEEP)
						typeText = context.getString(R.string.deep_sleep);
					else if (segment.type == SleepParser.TYPE_LIGHT)
						typeText = context.getString(R.string.light_sleep); 
					else typeText = context.getString(R.string.awake);
					
					// Every segment but the first shows its start 60 s past its offset, so a
					// segment at pos 30 reads startTime + 1860 s while the one before ends at
					// startTime + 1800 s.
					int offset = 60;
					if (i == 0)
						offset = 0;
					
					String startText = AppUtils.formatTime(record.startTime + pos * 60 + offset);
					String endText = AppUtils.formatTime(record.startTime + (pos + segment.duration) * 60);
					selectedText = typeText + ": " + startText + " — " + endText;
				}
				invalidate();
				return true;
			}
			
			pos += segment.duration;
		}

		return true;
	}
		
	public class SleepSegments extends View {
		public RectF bounds;
		
		public int sideMargin;
		public int gap;
		public int topMargin;
		public int bottomMargin;
		public int barOffset;
		
		public int width;
		public int height;
		public int selectedColor;
		
		public int deepColor;
		public int lightColor;
		public int awakeColor;
		
		public SleepSegments(Context context) {
			super(context);
			
			sideMargin = dpToPx(5);
			gap = dpToPx(5);
			// 30 dp above the bars leaves room for selectedText, drawn at topMargin - textSize.
			topMargin = dpToPx(30);
			// Adds room below the bars for a line of text textSize high.
			bottomMargin = dpToPx(20) + textSize;
			barOffset = dpToPx(6);
			
			deepColor = MainActivity.moduleSleepDark; 
			lightColor = MainActivity.moduleSleep;
			awakeColor = MainActivity.awakeColor;
			if (MainActivity.lightTheme)
				selectedColor = Color.parseColor("#e3e6bf");
			else selectedColor = Color.WHITE;
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
				
			if (this.isInEditMode() || record == null || segments == null)
				return;

			// Record times are in seconds; duration is in minutes, the unit of segment durations
			// and pos.
			int duration = (record.endTime - record.startTime) / 60;
			
			float scale = (float)width / duration;
			
			int pos = 0;
			
			for (int i = 0; i < segments.size(); i++) {
				SleepSegment segment = segments.get(i);
				
				int top = topMargin;
				
				if (segment.type == SleepParser.TYPE_AWAKE)	{
					backgroundPaint.setColor(awakeColor);
					// Awake and light bars start barOffset lower than deep ones, so deep sleep
					// stands tallest; every bar ends at height - bottomMargin.
					top += barOffset;
				}
				else if (segment.type == SleepParser.TYPE_DEEP) {
					backgroundPaint.setColor(deepColor);
				}
				else {
					backgroundPaint.setColor(lightColor);
					top += barOffset;
				}
				
				// Set after the stage colour because the paint is shared; the highlight replaces
				// it.
				if (i == selectedIndex)
					backgroundPaint.setColor(selectedColor);
					
				int left = (int)(scale * pos);
				int right = (int)(scale * (pos + segment.duration));
				
				// Truncation can leave the last right edge short of the width, so the final bar is
				// stretched to width - 1, where the baseline also ends.
				if (i == segments.size() - 1)
					right = width - 1;
						
				canvas.drawRect(
						left + sideMargin, 
						top, 
						right + sideMargin, 
						height - bottomMargin, 
						backgroundPaint);
								
				pos += segment.duration;
			}

			textPaint.setTextAlign(Paint.Align.LEFT);
			// Start and end times sit gap inside each end of the bars, on the same baseline as the
			// centred awake text, inside the room bottomMargin reserves.
			canvas.drawText(
					AppUtils.formatTime(record.startTime),
					sideMargin + gap,
					height - textSize,
					textPaint
					);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(
					AppUtils.formatTime(record.endTime),
					sideMargin - gap + width,
					height - textSize,
					textPaint
					);
			
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(
					awakeText,
					sideMargin + width / 2,
					height - textSize,
					textPaint
					);
			
			canvas.drawText(
					selectedText,
					sideMargin + width / 2,
					topMargin - textSize,
					textPaint
					);
						
			canvas.drawLine(
					sideMargin, 
					height - bottomMargin, 
					sideMargin + width - 1, 
					height - bottomMargin, 
					linePaint);
		}
		
		@Override 
		public void onSizeChanged(int w, int h, int oldw, int oldh) {		    
		    bounds = new RectF(0, 0, w, h);
		    
		    height = h;
		    // Both side margins are excluded here; drawing and hit-testing add sideMargin back.
		    width = w - sideMargin * 2;
		}
	}

	public static int dpToPx(float dp) {
		// Truncates like the other charts and relies on initViews having set the static
		// screenDensity first.
		return (int)(dp * (screenDensity / (float) DisplayMetrics.DENSITY_DEFAULT));
	}
}
