// Stand-in for MPAndroidChart's HorizontalBarChart: keeps the data it is given and draws it as plain horizontal bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class HorizontalBarChart extends BarLineChart {

    private BarData data;
    private boolean drawBarShadow = false;
    private float visibleXRangeMinimum;
    private float visibleXRangeMaximum = Float.MAX_VALUE;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Only stored: drawData never paints a shadow behind the bars, unlike MPAndroidChart, which
     * draws one across the full value range when this is on.
     */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Moves the bars into groups, one bar of each data set per group (see BarData.groupBars). */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (data == null) return;
        data.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    /**
     * Both visible range limits are only stored and never read, so the whole x range is always
     * drawn at once, unlike MPAndroidChart, which limits how much of the x axis is shown and lets
     * the rest be scrolled.
     */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    @Override
    protected boolean hasData() {
        if (data == null) return false;
        for (BarDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) return true;
        }
        return false;
    }

    /** x runs down the view (one band per position), y runs to the right from the left axis minimum. */
    @Override
    protected void drawData(Canvas canvas) {
        float m = 16 * density;
        RectF area = contentArea(m * 4, m, m, m);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float half = data.getBarWidth() / 2f;
        XAxis xAxis = getXAxis();
        minX = xAxis.getAxisMinimum(minX - half);
        maxX = xAxis.getAxisMaximum(maxX + half);
        float spanX = maxX > minX ? maxX - minX : 1f;
        float minY = getAxisLeft().getAxisMinimum(0f);
        float spanY = maxY > minY ? maxY - minY : 1f;

        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float top = area.top + (e.getX() - half - minX) / spanX * area.height();
                float bottom = area.top + (e.getX() + half - minX) / spanX * area.height();
                float right = area.left + (e.getY() - minY) / spanY * area.width();
                paint.setColor(set.getColor(i));
                canvas.drawRect(area.left, top, right, bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * density);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(set.getFormattedValue(e.getY()), right + 2 * density, bottom, paint);
                }
            }
        }

        // One label per position i, centred on the bars that share that index.
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && xAxis.getTextSize() > 0) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            int groups = 0;
            for (BarDataSet set : data.getDataSets()) groups = Math.max(groups, set.getEntries().size());
            for (int i = 0; i < groups; i++) {
                float sum = 0;
                int n = 0;
                for (BarDataSet set : data.getDataSets()) {
                    if (i < set.getEntries().size()) {
                        sum += set.getEntries().get(i).getX();
                        n++;
                    }
                }
                float y = area.top + (sum / n - minX) / spanX * area.height() + paint.getTextSize() / 3f;
                canvas.drawText(xAxis.getFormattedLabel(i), area.left - 4 * density, y, paint);
            }
        }
    }
}
