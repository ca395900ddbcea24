/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {
    public float mAxisMinimum, mAxisMaximum;
    public boolean drawAxisLine = true, drawGridLines = true, forceLabels;
    public int labelCount = 6;
    public IAxisValueFormatter formatter;

    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }

    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setAxisMaximum(float max) { mAxisMaximum = max; }

    public float getAxisMaximum() { return mAxisMaximum; }

    /**
     * Kept as given, whereas MPAndroidChart limits the count to 2 through 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter f) { formatter = f; }
}
