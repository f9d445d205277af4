/*
 * Draws one sleep record as a full-height strip of stage-coloured bars, with its start and end
 * times in white over the two ends. setRecord parses the record's stages into segments; initViews
 * reads the density, builds the paints and adds a HomeBars child that onSizeChanged sizes to the
 * padded area. HomeBars.onDraw reads the outer record, segments and paints, spreading the segments
 * across its width in proportion to their minutes.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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

public class SleepChartHome extends ViewGroup {
	public Paint barPaint;
	public Paint backgroundPaint;
	public Paint textPaint;
	
	public int textSize;
	
	public RectF bounds = new RectF();
	
	public HomeBars barsView;
	
	public ArrayList<SleepSegment> segments;
		
	public SleepRecord record;
	
	public static int screenDensity;	
	
	public SleepChartHome(Context context) {
		super(context);
		initViews();
	}
	public SleepChartHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public void setRecord(SleepRecord record) {
		this.record = record;
		// A null record keeps earlier segments but stops drawing, since onDraw checks record
		// first.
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
		barPaint = new Paint();
		barPaint.setColor(MainActivity.moduleSleep);
		barPaint.setStyle(Paint.Style.FILL);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(getResources().getColor(R.color.colorBackgroundAlt_ThemeLight));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		// create sub-views
		addView(barsView = new HomeBars(getContext()));
		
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
    
	    // The padded area; laying HomeBars out to fill it sets that child's width and height.
	    bounds = new RectF(0, 0, w - horizontalPadding, h - verticalPadding);
	    bounds.offsetTo(getPaddingLeft(), getPaddingTop());

	    barsView.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
	}
	
	@Override 
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
		
	public class HomeBars extends View {
		public RectF bounds;
	
		public int sideMargin;
		public int topMargin;
		public int bottomMargin;
		public int textInset;
		
		public int width;
		public int height;
		
		public int deepColor;
		public int lightColor;
		public int awakeColor;
		
		
		public HomeBars(Context context) {
			super(context);
			
			sideMargin = dpToPx(5);
			// Zero, so bars start at the top edge and run the full height.
			topMargin = dpToPx(0);
			bottomMargin = dpToPx(5);
			textInset = dpToPx(5);
			
			deepColor = MainActivity.moduleSleepDark;
			lightColor = MainActivity.moduleSleep;
			awakeColor = MainActivity.awakeColor;
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
				
			if (this.isInEditMode() || record == null || segments == null)
				return;

			// Record times are in seconds; duration is in minutes, the unit of segment durations.
			int duration = (record.endTime - record.startTime) / 60;
			
			int pos = 0;
			
			for (int i = 0; i < segments.size(); i++) {
				SleepSegment segment = segments.get(i);
				
				// Awake and deep get their own colours; every other type is drawn light.
				if (segment.type == SleepParser.TYPE_AWAKE)	{
					barPaint.setColor(awakeColor);
				}
				else if (segment.type == SleepParser.TYPE_DEEP) {
					barPaint.setColor(deepColor);
				}
				else {
					barPaint.setColor(lightColor);
				}
				
				// Pixels per minute are width / duration; with width 200 and a 400-minute record,
				// a segment at pos 100 lasting 50 minutes spans 50 to 75 px after sideMargin.
				int left = (int)(width / (float)duration * pos) + sideMargin;
				int right = (int)(width / (float)duration * (pos + segment.duration)) + sideMargin;
				
				// The last bar is stretched to the right edge so truncation leaves no gap at the
				// end.
				if (i == segments.size() - 1)
					right = width + sideMargin - 1;
						
				canvas.drawRect(
						left, 
						topMargin, 
						right, 
						height, 
						barPaint);
								
				pos += segment.duration;
			}
			
			textPaint.setTextAlign(Paint.Align.LEFT);
			// The times are inset by textInset from each side and drawn on top of the bars.
			canvas.drawText(
					AppUtils.formatTime(record.startTime),
					sideMargin + textInset,
					height - bottomMargin,
					textPaint
					);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(
					AppUtils.formatTime(record.endTime),
					sideMargin - textInset + width,
					height - bottomMargin,
					textPaint
					);
		}
		
		@Override 
		public void onSizeChanged(int w, int h, int oldw, int oldh) {		    
		    bounds = new RectF(0, 0, w, h);
		    
		    height = h;
		    // sideMargin is left on both sides; onDraw adds it back to every x.
		    width = w - sideMargin * 2;
		}
	}
	
	public static int dpToPx(float dp) {
		// Converts dp by density over the 160 dpi baseline, truncating; it relies on initViews
		// having set screenDensity.
		return (int)(dp * (screenDensity / (float) DisplayMetrics.DENSITY_DEFAULT));
	}
}
