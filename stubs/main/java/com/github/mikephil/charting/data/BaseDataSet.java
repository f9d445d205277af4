// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the classes and members the app calls; a chart holds its data and draws plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> {

    protected List<Integer> mColors = new ArrayList<>();
    protected int mValueColor = 0xFF000000;
    protected boolean mDrawValues = true;
    protected IValueFormatter mValueFormatter;
    private String mLabel = "DataSet";

    public BaseDataSet(String label) {
        mColors.add(0xFF8CEAFF);
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public int getColor() {
        return mColors.get(0);
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) mColors.add(color);
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueTextColor(int color) {
        mValueColor = color;
    }

    public int getValueTextColor() {
        return mValueColor;
    }

    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }

    /**
     * This is null until set, whereas MPAndroidChart then returns its default value formatter.
     */
    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
