// Stand-in for MPAndroidChart's ILineDataSet: what a line chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    int getColor(int index);

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    /** The hole colour, or null when circles are drawn without a hole. */
    Integer getCircleHoleColor();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    int getValueTextColor();

    String getFormattedValue(float value);
}
