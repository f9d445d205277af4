/*
 * Draws a level scale from the levels list and places a marker at the current value. Callers set
 * the value, levels and unit and may call convertToLbs; onDraw does all the layout at draw time.
 * Level limits are compared with the value in kilograms, and only the printed numbers are
 * converted. The setters do not call invalidate, so a view that is already drawn updates only on
 * its next redraw.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import evmero.mibandmaster.MainActivity;
import unnamed.AppUtils;
import unnamed.RangeItem;

/**
 * A level scale for one body value: one coloured band per level, of equal width, with the level's
 * label under it and the limits between the bands, and a marker with the value above the band the
 * value falls in. Limits are exclusive upper ends; the last level has none. After convertToLbs the
 * value and the limits (kg) are shown in pounds.
 */
public class WeightParam extends View {
    /**
     * Kept in kilograms; shown() converts it for display.
     */
    public float value;
    public ArrayList<RangeItem> levels = new ArrayList<>();
    public String unit = "";
    /**
     * Once set by convertToLbs, nothing in this class clears it.
     */
    public boolean lbs;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeightParam(Context context) {
        super(context);
    }

    public WeightParam(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setLevels(ArrayList<RangeItem> levels) {
        this.levels = levels != null ? levels : new ArrayList<RangeItem>();
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void convertToLbs() {
        lbs = true;
    }

    public float shown(float kg) {
        return lbs ? AppUtils.kilogramsToPounds(kg) : kg;
    }

    public String format(float number) {
        // Whole numbers are printed with no decimals and other values with one, always with a dot:
        // 70 prints "70" and 70.4 prints "70.4".
        return String.format(Locale.US, number == Math.round(number) ? "%.0f" : "%.1f", number);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth(), height = getHeight();
        float textSize = height / 6f;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // A textColor of 0 is taken as unset, and gray is used instead.
        int textColor = MainActivity.textColor != 0 ? MainActivity.textColor : Color.GRAY;
        String valueText = format(shown(value)) + (unit.length() > 0 ? " " + unit : "");

        int count = levels.size();
        // Without levels there is no scale to draw, only the centred value.
        if (count == 0) {
            paint.setColor(textColor);
            canvas.drawText(valueText, width / 2f, height / 2f, paint);
            return;
        }

        float bandWidth = width / count;
        float barTop = height * 0.4f, barBottom = height * 0.6f;

        // the band the value falls in, and where inside it
        int band = count - 1;
        // The band is the first one whose limit is above the value. With limits 18.5, 25 and 30
        // over four levels, a value of 27 falls in band 2, and any value of 30 or more falls in
        // band 3.
        for (int n = 0; n < count - 1; n++) {
            if (value < levels.get(n).limit) {
                band = n;
                break;
            }
        }
        // The open ends of the first and last bands get a made-up width. With more than two levels
        // it is the gap between the first two limits; otherwise it is half the first limit.
        float step = count > 2 ? levels.get(1).limit - levels.get(0).limit : Math.abs(levels.get(0).limit) / 2f;
        float lower = band == 0 ? levels.get(0).limit - step : levels.get(band - 1).limit;
        float upper = band == count - 1 ? (count > 1 ? levels.get(count - 2).limit + step : lower + 2 * step) : levels.get(band).limit;
        // Example: for band 2 with lower 25 and upper 30, a value of 27 gives inside 0.4 and
        // markerX = 2.4 × bandWidth. An empty or reversed range puts the marker mid-band.
        float inside = upper > lower ? Math.max(0f, Math.min(1f, (value - lower) / (upper - lower))) : 0.5f;
        float markerX = bandWidth * (band + inside);

        for (int n = 0; n < count; n++) {
            RangeItem level = levels.get(n);
            paint.setColor(level.color);
            canvas.drawRect(n * bandWidth, barTop, (n + 1) * bandWidth, barBottom, paint);

            paint.setColor(textColor);
            if (level.label != null) canvas.drawText(level.label, (n + 0.5f) * bandWidth, height - textSize * 0.2f, paint);
            // A limit is printed at the boundary between its band and the next one, so the last
            // level has no limit label.
            if (n < count - 1) canvas.drawText(format(shown(level.limit)), (n + 1) * bandWidth, barBottom + textSize * 1.1f, paint);
        }

        paint.setColor(textColor);
        // The value text is clamped so it stays at least two text sizes from either edge; the
        // marker line itself is not clamped.
        canvas.drawText(valueText, Math.max(textSize * 2f, Math.min(width - textSize * 2f, markerX)), textSize * 1.2f, paint);
        canvas.drawRect(markerX - 2f, textSize * 1.5f, markerX + 2f, barBottom, paint);
    }
}
