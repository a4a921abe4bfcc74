// Stand-in for MPAndroidChart's YAxis: keeps its settings for the placeholder charts.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
