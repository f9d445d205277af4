// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the classes and members the app calls; a chart holds its data and draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Every set is drawn as straight segments whatever its mode, unlike MPAndroidChart, which
        // draws stepped and Bezier lines for those modes; no fill or highlight lines are drawn
        // either.
        for (LineDataSet set : mData.getDataSets()) {
            Entry previous = null;
            for (Entry e : set.getValues()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(set.getLineWidth());
                mPaint.setColor(set.getColor());
                if (previous != null)
                    canvas.drawLine(pixelX(previous.getX()), pixelY(previous.getY()), pixelX(e.getX()), pixelY(e.getY()), mPaint);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), set.getCircleRadius(), mPaint);
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), set.getCircleHoleRadius(), mPaint);
                }
                previous = e;
            }
        }
        drawAxesAndValues(canvas);
    }
}
