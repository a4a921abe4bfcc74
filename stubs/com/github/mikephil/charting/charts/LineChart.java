// Stand-in for MPAndroidChart's LineChart: keeps the data it is given, draws it as plain lines and points, and reports the point a tap picks.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends BarLineChart {

    private LineData data;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectedListener;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    protected boolean hasData() {
        if (data == null) return false;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) return true;
        }
        return false;
    }

    private RectF area() {
        float m = 16 * density;
        return contentArea(m, m, m, m + getXAxis().getTextSize() * density * 2);
    }

    /** Where an entry is drawn: x and y ranges of all data sets stretched over the drawing area. */
    private PointF toPixel(Entry e, RectF area) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry en : set.getEntries()) {
                minX = Math.min(minX, en.getX());
                maxX = Math.max(maxX, en.getX());
                minY = Math.min(minY, en.getY());
                maxY = Math.max(maxY, en.getY());
            }
        }
        minY = Math.min(minY, getAxisLeft().getAxisMinimum(minY));
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        return new PointF(area.left + (e.getX() - minX) / spanX * area.width(),
                area.bottom - (e.getY() - minY) / spanY * area.height());
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF area = area();
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor(0));
            PointF last = null;
            for (Entry e : entries) {
                PointF p = toPixel(e, area);
                if (last != null) canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                last = p;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                PointF p = toPixel(e, area);
                float r = set.getCircleRadius() * density;
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(p.x, p.y, r, paint);
                if (set.getCircleHoleColor() != null) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(p.x, p.y, r / 2f, paint);
                }
                Drawable icon = e.getIcon();
                if (icon != null) {
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (2 * r);
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (2 * r);
                    icon.setBounds((int) p.x - w / 2, (int) p.y - h / 2, (int) p.x + w / 2, (int) p.y + h / 2);
                    icon.draw(canvas);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * density);
                    canvas.drawText(set.getFormattedValue(e.getY()), p.x, p.y - r * 2, paint);
                }
            }
        }
        XAxis xAxis = getXAxis();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && xAxis.getTextSize() > 0) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : data.getDataSets().get(0).getEntries()) {
                canvas.drawText(xAxis.getFormattedLabel(e.getX()), toPixel(e, area).x,
                        area.bottom + xAxis.getTextSize() * density * 1.8f, paint);
            }
        }
    }

    /** A tap selects the point nearest to it and tells the listeners. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_UP, even one that ends a drag, is reported as a single tap, and the chart
        // never drags or zooms, unlike MPAndroidChart.
        if (!touchEnabled) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
            }
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        if (gestureListener != null) gestureListener.onChartSingleTapped(event);
        // The nearest point is picked with no distance limit, so while data exists a tap anywhere
        // selects one; MPAndroidChart ignores taps farther than its maximum highlight distance.
        Entry nearest = null;
        int nearestSet = -1;
        if (hasData()) {
            RectF area = area();
            float best = Float.MAX_VALUE;
            for (int i = 0; i < data.getDataSets().size(); i++) {
                for (Entry e : data.getDataSets().get(i).getEntries()) {
                    PointF p = toPixel(e, area);
                    float d = (float) Math.hypot(p.x - event.getX(), p.y - event.getY());
                    if (d < best) {
                        best = d;
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
        }
        if (selectedListener != null) {
            if (nearest != null) {
                selectedListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
            } else {
                selectedListener.onNothingSelected();
            }
        }
        if (gestureListener != null) {
            gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.SINGLE_TAP);
        }
        // No highlight lines are drawn for the selected point, unlike MPAndroidChart, which draws
        // them through the selected value.
        invalidate();
        return true;
    }
}
