// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the classes and members the app calls; a chart holds its data and draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {

    protected T mData = null;
    protected boolean mTouchEnabled = true;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected IMarker mMarker;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight mHighlight;
    protected Entry mHighlightedEntry;
    protected float mExtraTopOffset = 0f;
    private String mNoDataText = "No chart data available.";
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        mHighlightedEntry = null;
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    /** Highlights the entry of the data set nearest to x; a NaN x clears the highlight. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        DataSet<? extends Entry> set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        Entry e = set == null || Float.isNaN(x) ? null : set.getEntryForXValue(x);
        if (e == null) {
            mHighlight = null;
            mHighlightedEntry = null;
            if (callListener && mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mHighlight = new Highlight(e.getX(), e.getY(), dataSetIndex);
            mHighlightedEntry = e;
            if (callListener && mSelectionListener != null) mSelectionListener.onValueSelected(e, mHighlight);
        }
        invalidate();
    }

    /** Pixel position of an entry, used for the marker; charts without positions return null. */
    protected float[] getEntryPosition(Entry e) {
        return null;
    }

    /** The entry under a touch point, or null. */
    protected Entry getEntryAt(float x, float y) {
        return null;
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike MPAndroidChart, which hands touches to a gesture listener for dragging, zooming
        // and tapping, this stub acts only on a finger lifting: it highlights the entry under it
        // or clears the highlight when none is found.
        if (!mTouchEnabled || mData == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Entry e = getEntryAt(event.getX(), event.getY());
            int index = 0;
            for (int i = 0; e != null && i < mData.getDataSetCount(); i++)
                if (mData.getDataSetByIndex(i).getValues().contains(e)) index = i;
            highlightValue(e == null ? Float.NaN : e.getX(), index, true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike the library, which shows the no-data text only when no data is set, this stub
        // also shows it for data with zero entries.
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        drawData(canvas);
        float[] pos = mHighlightedEntry == null ? null : getEntryPosition(mHighlightedEntry);
        if (mMarker != null && pos != null) {
            mMarker.refreshContent(mHighlightedEntry, mHighlight);
            mMarker.draw(canvas, pos[0], pos[1]);
        }
    }

    /**
     * The library lays each child out over the whole chart here, but this stub leaves children
     * unplaced.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
