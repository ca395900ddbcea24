/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    public final List<Entry> entries;
    public final String label;
    public Mode mode = Mode.LINEAR;
    public float lineWidth = 1f, circleRadius = 4f, cubicIntensity = 0.2f;
    public boolean drawCircles = true, drawFilled, drawValues = true;
    public int circleColor, fillAlpha = 85, fillColor, color;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }

    public int getColor() { return color; }

    /**
     * Kept as given, whereas MPAndroidChart clamps the width to 0 through 10 and converts it from
     * dp to pixels.
     */
    public void setLineWidth(float w) { lineWidth = w; }

    public void setCircleRadius(float r) { circleRadius = r; }

    public void setDrawCircles(boolean draw) { drawCircles = draw; }

    public void setCircleColor(int c) { circleColor = c; }

    public void setMode(Mode m) { mode = m; }

    /**
     * Kept as given, whereas MPAndroidChart clamps this to 0.05 through 1.
     */
    public void setCubicIntensity(float i) { cubicIntensity = i; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }

    public void setFillColor(int c) { fillColor = c; }

    public void setColor(int c) { color = c; }

    public void setDrawValues(boolean draw) { drawValues = draw; }

    public boolean removeEntry(int index) {
        if (index < 0 || index >= entries.size()) return false;
        entries.remove(index);
        return true;
    }
}
