// Stand-in for MPAndroidChart's chart base view: keeps the data it is given and draws a plain placeholder of it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

public abstract class Chart extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    /**
     * MPAndroidChart's default no-data text is an English message; this stub starts with a
     * Portuguese one.
     */
    private String noDataText = "Sem dados para o gráfico.";
    private int noDataTextColor = Color.GRAY;
    protected boolean touchEnabled = true;
    private RectF offsets;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Fixed distances in pixels between the view's edges and the drawing area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets = new RectF(left, top, right, bottom);
        invalidate();
    }

    /** The area the data is drawn in: the view port offsets if given, else the default margins. */
    protected RectF contentArea(float defaultLeft, float defaultTop, float defaultRight, float defaultBottom) {
        RectF o = offsets != null ? offsets : new RectF(defaultLeft, defaultTop, defaultRight, defaultBottom);
        return new RectF(o.left, o.top, getWidth() - o.right, getHeight() - o.bottom);
    }

    protected abstract boolean hasData();

    protected abstract void drawData(Canvas canvas);

    /**
     * Only the data or the no-data text is painted here; the legend and description are never
     * drawn, unlike MPAndroidChart, which draws both.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasData()) {
            drawData(canvas);
        } else if (noDataText != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
