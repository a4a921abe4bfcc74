/*
 * Shows a list of LineChartPojo values as a styled, non-scrolling line chart and reports which
 * point the user taps. onCreateView inflates the layout and sets the no-data text. With two or
 * more values, it reverses the list once and calls constructor. constructor builds one entry per
 * value at x = 0, 1, 2 and so on, then the index-based x-axis labels and the data, and only then
 * applies the styling, because createLineChartStyle configures the dataSet created there.
 * onValueSelected puts a marker on the tapped point and passes that value's Time to the optional
 * LineChartInterface.
 */
package br.com.beltebex.project.Fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import br.com.beltebex.project.Interface.LineChartInterface;
import br.com.beltebex.project.POJO.LineChartPojo;
import br.com.beltebex.project.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineChartFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener {

    LineChart lineChart;

    boolean isListReverse = false;

    View view;
    /**
     * Chooses the colorPrimary circle hole and white55 axis text in createLineChartStyle when
     * true; otherwise a white hole and black55 text are used.
     */
    boolean DARK_THEME = false;

    /**
     * newInstance assigns the caller's list object itself, so the in-place reversal and the index
     * lookups in onValueSelected act on that same list.
     */
    List<LineChartPojo> lineChartValues = new ArrayList<>();

    /**
     * Filled by convertLineChartValues and scanned by onValueSelected to clear the marker icon
     * from every point except the selected one.
     */
    ArrayList<Entry> entries = new ArrayList<>();

    LineData data;
    LineDataSet dataSet;

    ArrayList<Entry> newEntries = new ArrayList<>();

    /**
     * Stays null unless setOnClickInterface is called, in which case onValueSelected skips the
     * callback.
     */
    LineChartInterface lineChartInterface = null;

    public static LineChartFragment newInstance(List<LineChartPojo> lineChartValues) {

        LineChartFragment f = new LineChartFragment();

        f.lineChartValues  = lineChartValues;
        return f;
    }

    public static LineChartFragment newInstance(List<LineChartPojo> lineChartValues, Boolean DARK_THEME) {

        LineChartFragment f = new LineChartFragment();

        f.lineChartValues  = lineChartValues;
        f.DARK_THEME = true;

        return f;
    }

    public void setOnClickInterface(LineChartInterface lineChartInterface) {
        this.lineChartInterface = lineChartInterface;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_line_chart, container, false);

        // Runs before the size check, so with zero or one value the chart gets no data and shows
        // this text instead of a line.
        changeNoDataLegend();

        if(lineChartValues.size() > 1) {
            // Reverses the caller's own list in place, so the caller sees the new order too. It is
            // done once per fragment, so a view created again keeps the same order.
            if(!isListReverse) {
                Collections.reverse(lineChartValues);
                isListReverse = true;
            }

            constructor();
        }

        return view;
    }

    void changeNoDataLegend() {
        // The chart is looked up here as well because this runs before constructor and is the only
        // lookup when there are fewer than two values.
        lineChart = view.findViewById(R.id.line_chart);

        // Without an attached context, the chart keeps its default no-data text and color.
        if (getContext() != null) {
            lineChart.setNoDataText(getContext().getResources().getString(R.string.line_chart_no_data));
            lineChart.setNoDataTextColor(getContext().getResources().getColor(R.color.colorAccent));

        }
    }

    void constructor() {

        lineChart = view.findViewById(R.id.line_chart);
        lineChart.setOnChartGestureListener(this);
        lineChart.setOnChartValueSelectedListener(this);

        // Entries go into a field list, cleared so a second call does not add a duplicate set of
        // points.
        entries.clear();
        convertLineChartValues();

        // A null label is acceptable because the legend is disabled in createLineChartStyle.
        dataSet = new LineDataSet(entries, null);

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(dataSet);

        createLineChartLenged();

        data = new LineData(lineDataSets);
        lineChart.setData(data);

        createLineChartStyle();
    }

    void convertLineChartValues() {
        for(int i = 0; i < lineChartValues.size(); i++) {
            entries.add(lineChartValues.get(i).toEntry(i));
        }
    }

    void createLineChartLenged() {

        final List<String> legends = new ArrayList<>();

        // Labels are read after the reversal in onCreateView, so label i describes the same value
        // as entry i.
        for(int i = 0; i < lineChartValues.size(); i++) {
            legends.add(lineChartValues.get(i).Legend);
        }

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGranularityEnabled(true);
        // The formatter keeps the legends list built in this call, so later changes to
        // lineChartValues show only after constructor runs again.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // Casts the axis position to a list index; with values reversed from [A, B, C] to
                // [C, B, A], position 0.0 shows C's Legend.
                return legends.get((int) value);
            }
        });
    }

    void createLineChartStyle() {


        dataSet.setDrawVerticalHighlightIndicator(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        // Formats values with zero decimals, although the value text size of 0 below keeps the
        // numbers from being drawn.
        DefaultValueFormatter defaultValueFormatter = new DefaultValueFormatter(0);
        dataSet.setValueFormatter(defaultValueFormatter);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setColor(view.getResources().getColor(R.color.colorAccent));
        dataSet.setLineWidth(3);

        dataSet.setDrawCircleHole(true);
        dataSet.setCircleRadius(4);
        // getContext() is used without a null check, which relies on this running from
        // onCreateView while the fragment is attached.
        dataSet.setCircleColor(getContext().getResources().getColor(R.color.colorAccent));
        if(DARK_THEME) {
            dataSet.setCircleHoleColor(getContext().getResources().getColor(R.color.colorPrimary));
        }else {
            dataSet.setCircleHoleColor(Color.WHITE);
        }

        dataSet.setValueTextSize(0);

        lineChart.getAxisLeft().setDrawLabels(false);
        lineChart.getAxisRight().setDrawLabels(false);

        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawGridLines(false);

        XAxis xAxis = lineChart.getXAxis();

        xAxis.setDrawAxisLine(false);
        if(DARK_THEME) {
            xAxis.setTextColor(getContext().getResources().getColor(R.color.white55));
        }else {
            xAxis.setTextColor(getContext().getResources().getColor(R.color.black55));
        }
        xAxis.setTextSize(10);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);


        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);

        lineChart.getLegend().setEnabled(false);

        lineChart.getDescription().setEnabled(false);

        // Touch stays on so that taps can select points and reach onValueSelected, while drag,
        // scale and pinch are off so the line cannot be moved or zoomed.
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        lineChart.setAutoScaleMinMaxEnabled(true);

        lineChart.getLegend().setEnabled(false);
        lineChart.invalidate();

    }

    /**
     * These gesture callbacks are required by OnChartGestureListener and do nothing; tap handling
     * happens in onValueSelected.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // Each selection loads the drawable again and attaches it as the marker for the tapped
        // point.
        e.setIcon(view.getResources().getDrawable(R.drawable.ico_line_chart_point));
        // Drawable.setTint exists only from API 21, so older devices show the marker untinted.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            e.getIcon().setTint(view.getResources().getColor(R.color.colorAccent));
        }

        // Compares by reference and clears the icon of every other point, so only one marker shows
        // at a time.
        for(Entry e1 : entries) {
            if(e1!=e) e1.setIcon(null);
        }

        if(lineChartInterface!=null) {
            // Treats the entry's x as the list index, matching the i passed to toEntry; for
            // example, x = 1 reports lineChartValues.get(1).Time.
            lineChartInterface.onPointClick(lineChartValues.get((int) e.getX()).Time);
        }
    }

    @Override
    public void onNothingSelected() {

    }
}
