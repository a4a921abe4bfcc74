// Stand-in for MPAndroidChart's ChartTouchListener: only the gesture kinds the placeholder charts report.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture { NONE, SINGLE_TAP }
}
