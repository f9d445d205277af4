// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the classes and members the app calls; a chart holds its data and draws plainly.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private AxisDependency mAxisDependency;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }
}
