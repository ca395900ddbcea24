/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    public float maxScaleX = Float.MAX_VALUE;

    public void setMaximumScaleX(float max) { maxScaleX = max; }
}
