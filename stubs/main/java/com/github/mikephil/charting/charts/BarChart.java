// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the classes and members the app calls; a chart holds its data and draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int count = Math.max(1, mData.getEntryCount() / Math.max(1, mData.getDataSetCount()));
        // Bar width here is a share of the view width per entry, while MPAndroidChart measures bar
        // width in x-axis units.
        float halfWidth = getWidth() * 0.9f / count * mData.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                mPaint.setColor(set.getColor(i));
                float x = pixelX(e.getX());
                canvas.drawRect(x - halfWidth, pixelY(e.getY()), x + halfWidth, pixelY(0f), mPaint);
            }
        }
        drawAxesAndValues(canvas);
    }
}
