/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public boolean drawZeroLine;
    public float spaceBottom = 10f;

    public void setDrawZeroLine(boolean draw) { drawZeroLine = draw; }

    public void setAxisMinValue(float min) { setAxisMinimum(min); }

    public void setAxisMaxValue(float max) { setAxisMaximum(max); }

    public void setSpaceBottom(float percent) { spaceBottom = percent; }
}
