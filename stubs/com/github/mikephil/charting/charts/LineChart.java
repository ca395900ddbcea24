/* Small replacement for MPAndroidChart, which is not served: keeps the data and settings it is given. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartData<? extends ILineDataSet> data;
    private String noDataText = "";
    private boolean drawGridBackground = true, touchEnabled = true;
    private final float[] offsets = new float[4];

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }

    public ChartData<? extends ILineDataSet> getData() { return data; }

    public void setData(ChartData<? extends ILineDataSet> data) { this.data = data; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setDrawGridBackground(boolean draw) { drawGridBackground = draw; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - offsets[0] - offsets[2], h = getHeight() - offsets[1] - offsets[3];
        if (data == null) {
            paint.setColor(0xFF888888);
            canvas.drawText(noDataText, offsets[0], getHeight() / 2f, paint);
            return;
        }
        float minX = data.getXMin(), spanX = Math.max(1f, data.getXMax() - minX);
        // The y range comes only from the right axis's minimum and maximum, while MPAndroidChart
        // scales each set against the axis it depends on, left by default.
        float maxY = Math.max(axisRight.getAxisMaximum(), data.getYMax()), minY = axisRight.mAxisMinimum;
        float spanY = Math.max(1f, maxY - minY);
        // Each set is drawn only as straight segments in its color, ignoring line mode, circles,
        // fills and line width, and no axes, grid, legend or description are drawn, all of which
        // MPAndroidChart renders.
        for (ILineDataSet set : data.dataSets) {
            paint.setColor(set.getColor());
            List<Entry> entries = set.getEntries();
            for (int i = 1; i < entries.size(); i++) {
                Entry a = entries.get(i - 1), b = entries.get(i);
                canvas.drawLine(offsets[0] + (a.getX() - minX) / spanX * w,
                        offsets[1] + h - (a.getY() - minY) / spanY * h,
                        offsets[0] + (b.getX() - minX) / spanX * w,
                        offsets[1] + h - (b.getY() - minY) / spanY * h, paint);
            }
        }
    }
}
