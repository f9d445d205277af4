// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the classes and members the app calls; a chart holds its data and draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/** Lays the entries out over the whole view: x from the first to the last entry, y from 0 (or the minimum) to the maximum. */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mScaleEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected float mScaleX = 1f;
    protected float mScaleY = 1f;
    /** The x value shown at the right edge when the view is scaled; NaN shows the whole range. */
    protected float mViewRight = Float.NaN;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void fitScreen() {
        mScaleX = 1f;
        mScaleY = 1f;
        mViewRight = Float.NaN;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        mScaleX = Math.max(1f, scaleX);
        mScaleY = Math.max(1f, scaleY);
    }

    /**
     * Only the x value is used, and it becomes the right edge of a scaled view; MPAndroidChart
     * moves the viewport's left side to the x value and also uses yValue and the axis.
     */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        mViewRight = xValue;
        invalidate();
    }

    protected float xMin() {
        float max = mData.getXMax(), min = mData.getXMin();
        if (Float.isNaN(mViewRight) || mScaleX <= 1f) return min;
        return Math.min(mViewRight, max) - (max - min) / mScaleX;
    }

    protected float xMax() {
        float max = mData.getXMax();
        if (Float.isNaN(mViewRight) || mScaleX <= 1f) return max;
        return Math.min(mViewRight, max);
    }

    protected float yMin() {
        return Math.min(0f, mData.getYMin());
    }

    protected float pixelX(float x) {
        float min = xMin(), range = xMax() - min;
        float pad = getWidth() * 0.05f;
        return range <= 0f ? getWidth() / 2f : pad + (x - min) / range * (getWidth() - 2 * pad);
    }

    protected float pixelY(float y) {
        float min = yMin(), range = mData.getYMax() - min;
        float top = getHeight() * 0.1f + mExtraTopOffset;
        return range <= 0f ? getHeight() - 1f : getHeight() - 1f - (y - min) / range * (getHeight() - 1f - top);
    }

    @Override
    protected float[] getEntryPosition(Entry e) {
        return new float[] { pixelX(e.getX()), pixelY(e.getY()) };
    }

    @Override
    protected Entry getEntryAt(float x, float y) {
        Entry best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++)
            for (Entry e : mData.getDataSetByIndex(i).getValues()) {
                float distance = Math.abs(pixelX(e.getX()) - x);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                }
            }
        return best;
    }

    /** Draws the left axis line and the value labels of the data sets that ask for them. */
    protected void drawAxesAndValues(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getTextColor());
            canvas.drawLine(0f, 0f, 0f, getHeight(), mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mData.getValueTextSize() * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) continue;
            mPaint.setColor(set.getValueTextColor());
            for (Entry e : set.getValues()) {
                String text = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(e.getY(), e, i, null) : String.valueOf(e.getY());
                canvas.drawText(text, pixelX(e.getX()), pixelY(e.getY()) - 4f, mPaint);
            }
        }
    }
}
