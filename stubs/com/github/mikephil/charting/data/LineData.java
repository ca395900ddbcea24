/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {
    public LineData(List<ILineDataSet> sets) {
        super(sets);
    }
}
