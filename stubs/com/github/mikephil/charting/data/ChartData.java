/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class ChartData<T extends ILineDataSet> {
    public final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() { return dataSets.size(); }

    /**
     * This rescans every entry on each call, whereas MPAndroidChart caches these bounds until
     * notifyDataChanged.
     */
    private float bound(boolean x, boolean max) {
        float v = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (T set : dataSets)
            for (Entry e : set.getEntries()) {
                float f = x ? e.getX() : e.getY();
                v = max ? Math.max(v, f) : Math.min(v, f);
            }
        return v;
    }

    public float getXMin() { return bound(true, false); }

    public float getXMax() { return bound(true, true); }

    public float getYMin() { return bound(false, false); }

    public float getYMax() { return bound(false, true); }
}
