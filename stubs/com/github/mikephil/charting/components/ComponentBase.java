/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.components;

public class ComponentBase {
    public boolean enabled = true;
    public float textSize = 10f, yOffset;
    public int textColor;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setTextSize(float size) { textSize = size; }

    public void setTextColor(int color) { textColor = color; }

    public void setYOffset(float offset) { yOffset = offset; }
}
