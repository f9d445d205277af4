// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the classes and members the app calls; a chart holds its data and draws plainly.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
