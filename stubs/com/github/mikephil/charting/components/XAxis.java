/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition p) { position = p; }
}
