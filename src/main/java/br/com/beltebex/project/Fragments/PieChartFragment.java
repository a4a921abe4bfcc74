/*
 * Draws a pie chart with one slice per LineChartPojo value. onCreateView inflates the layout and
 * calls constructor, which turns each value into a slice, gives each slice a color parsed from its
 * Color string, sets the data and applies setStyles. The legend, description, entry labels and
 * values are hidden, so only the colored slices show.
 */
package br.com.beltebex.project.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.beltebex.project.POJO.LineChartPojo;
import br.com.beltebex.project.R;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class PieChartFragment extends Fragment {

    PieChart pieChart;
    PieDataSet pieDataSet;
    PieData pieData;

    View view;

    List<PieEntry> values = new ArrayList<>();
    /**
     * Replaced by the caller's list in newInstance; it stays empty, giving an empty chart, if the
     * fragment is created without that method.
     */
    List<LineChartPojo> pieChartValues = new ArrayList<>();
    List<Integer> colors = new ArrayList<>();

    public static PieChartFragment newInstance(List<LineChartPojo> pieChartValues) {

        PieChartFragment f = new PieChartFragment();

        f.pieChartValues  = pieChartValues;
        return f;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_pie_chart, container, false);

        constructor();

        return view;
    }

    void constructor() {

        pieChart = view.findViewById(R.id.pie_chart);
        pieChart.setUsePercentValues(true);

        // Values and colors are field lists, cleared so a second onCreateView does not add
        // duplicate slices.
        values.clear();
        colors.clear();
        for(int i = 0; i < pieChartValues.size(); i++) {
            values.add(pieChartValues.get(i).toPieEntry());
        }

        for(int i = 0; i < pieChartValues.size(); i++) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // one bad Color stops view creation. Index i keeps color i paired with slice i.
            colors.add(i, Color.parseColor(pieChartValues.get(i).Color));
        }

        // The label is empty because the legend is disabled in setStyles.
        pieDataSet = new PieDataSet(values, "");
        pieDataSet.setColors(colors);
        pieDataSet.setDrawValues(false);

        pieData = new PieData(pieDataSet);

        pieChart.setData(pieData);

        setStyles();

        pieChart.invalidate();
    }

    void setStyles() {
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawEntryLabels(false);

        pieChart.setHoleRadius(40);
        // Alpha 0 makes the ring drawn around the hole invisible, leaving only the plain hole.
        pieChart.setTransparentCircleAlpha(0);

    }
}
