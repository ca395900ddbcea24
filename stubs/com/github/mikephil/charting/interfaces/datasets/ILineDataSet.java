/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    int getColor();
}
