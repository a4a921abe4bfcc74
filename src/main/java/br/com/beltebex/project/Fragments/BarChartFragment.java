/*
 * Draws a horizontal bar chart with two bars per entry, the initial and the current invested
 * value, from a list handed to newInstance. onCreateView inflates the layout and calls
 * constructor, which fills two data sets with one entry per item. It then calls formatChart, which
 * groups the bars, styles the chart through disableBackground, formatXAxis and formatYAxis, and
 * redraws it. The X-axis labels come from each item's Label, cut to nine characters, and values on
 * the other axis are shortened by the inner MyLargeValueFormatter.
 */
package br.com.beltebex.project.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.beltebex.project.POJO.BarChartPojo;
import br.com.beltebex.project.R;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChartFragment extends Fragment {


    /**
     * Item count, set only by newInstance; a fragment made through the empty constructor keeps 0
     * and shows no bars.
     */
    int valuesSize;
    /**
     * With two data sets, groupBars makes each group (0.14 + 0.2) * 2 + 0.32 = 1.0 wide, so group
     * i spans x from i to i + 1, matching the x-axis range of 0 to valuesSize.
     */
    float barSpace = 0.2f;
    float groupSpace = 0.32f;
    float barWidth = 0.14f;
    HorizontalBarChart horizontalBarChart;
    List<BarChartPojo> horizontalChartValues = new ArrayList<>();
    View view;
    ArrayList<String> labelsX = new ArrayList<>();
    BarData barData;

    /**
     * Entries built from each item's InitialValue at index i.
     */
    ArrayList<BarEntry> barEntries1 = new ArrayList<>();
    /**
     * Entries built from each item's CurrentValue at index i.
     */
    ArrayList<BarEntry> barEntries2 = new ArrayList<>();


    public BarChartFragment() {
        // Required empty public constructor
    }

    public static BarChartFragment newInstance(List<BarChartPojo> horizontalChartValues) {
        BarChartFragment fragment = new BarChartFragment();
        fragment.horizontalChartValues = horizontalChartValues;
        fragment.valuesSize = horizontalChartValues.size();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_bar_chart, container, false);
        constructor();
        return view;
    }

    void constructor() {
        horizontalBarChart = (HorizontalBarChart) view.findViewById(R.id.horizontal_bar_chart);
        horizontalBarChart.setVisibility(View.VISIBLE);
        // The chart gets 150 px of height per item, so 4 items give 600 px.
        horizontalBarChart.getLayoutParams().height = valuesSize * 150;
        // A recreated view starts from empty lists, so the bars are not added twice.
        barEntries1.clear();
        barEntries2.clear();
        for (int i = 0; i < valuesSize; i++) {
            barEntries1.add(horizontalChartValues.get(i).toBarEntry(i, horizontalChartValues.get(i).InitialValue));
            barEntries2.add(horizontalChartValues.get(i).toBarEntry(i, horizontalChartValues.get(i).CurrentValue));
        }

        // The current values form the first data set and so the first bar in each group; the
        // initial values form the second.
        BarDataSet set1 = new BarDataSet(barEntries2, "current invested value");
        set1.setColor(view.getResources().getColor(R.color.colorAccent));
        set1.setValueTextSize(9f);
        set1.setValueTextColor(getContext().getResources().getColor(R.color.black55));
        // Value labels on the bars themselves are turned off.
        set1.setDrawValues(false);

        BarDataSet set2 = new BarDataSet(barEntries1, "initial invested value");
        set2.setColor(view.getResources().getColor(R.color.colorPrimary));
        set2.setValueTextSize(9f);
        set2.setValueTextColor(getContext().getResources().getColor(R.color.black55));
        set2.setDrawValues(false);


        barData = new BarData(set1, set2);
        barData.setBarWidth(barWidth);

        horizontalBarChart.setData(barData);
        formatChart();
    }


    void formatYAxis() {
        YAxis yaxis = horizontalBarChart.getAxisLeft();
        // The value axis starts at 0 and labels its values through MyLargeValueFormatter.
        yaxis.setAxisMinimum(0f);
        yaxis.setValueFormatter(new MyLargeValueFormatter());
        yaxis.setGranularity(1f);
        yaxis.setTextSize(10f);
        yaxis.setTextColor(view.getResources().getColor(R.color.black55));
        yaxis.setDrawLabels(true);
        yaxis.setDrawAxisLine(false);
        horizontalBarChart.getAxisRight().setDrawAxisLine(false);
    }

    void formatXAxis() {

        // Cleared first, so a rebuilt view does not append a second copy of the labels.
        labelsX.clear();
        for (int i = 0; i < valuesSize; i++) {
            labelsX.add(abbreviateString(horizontalChartValues.get(i).Label, 9));
        }

        XAxis xaxis = horizontalBarChart.getXAxis();

        xaxis.setValueFormatter(new IndexAxisValueFormatter(labelsX) {
            @Override
            public String getFormattedValue(float value) {
                int intVal = (int) value;
                Log.d("value", value + "");

                // Centred labels are asked for in the middle of each group, e.g. 1.5 for group 1,
                // so the position is cut to its group's index. Outside the list it is empty.
                if (intVal >= 0 && intVal < labelsX.size()) {
                    return labelsX.get(intVal);
                } else {
                    return "";
                }
            }
        });

        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xaxis.setDrawGridLines(false);
        xaxis.setDrawAxisLine(false);
        xaxis.setGranularityEnabled(true);
        xaxis.setGranularity(1f);
        xaxis.setTextSize(10f);
        xaxis.setTextColor(view.getResources().getColor(R.color.black55));
        xaxis.setGranularityEnabled(true);
        // The range 0 to valuesSize, together with centred labels, puts one label in the middle of
        // each one-unit-wide group.
        xaxis.setAxisMinimum(0);
        xaxis.setLabelCount(valuesSize);
        xaxis.setAxisMaximum(valuesSize);
        xaxis.setCenterAxisLabels(true);
    }

    void disableBackground() {

        horizontalBarChart.getAxisRight().setDrawLabels(false);
        horizontalBarChart.getAxisLeft().setDrawGridLines(true);
        horizontalBarChart.getXAxis().setDrawGridLines(false);
        horizontalBarChart.getAxisRight().setDrawGridLines(false);

        horizontalBarChart.setDrawGridBackground(false);
        horizontalBarChart.setDrawBorders(false);
        horizontalBarChart.setDrawBarShadow(false);

        horizontalBarChart.getDescription().setEnabled(false);
        horizontalBarChart.getLegend().setEnabled(false);
        horizontalBarChart.setDragEnabled(false);

        horizontalBarChart.setScaleEnabled(false);
    }


    /**
     * Keeps strings of up to size characters; longer ones become their first size - 2 characters
     * plus "..", so with size 9 a 15-character label comes out as 7 characters and two dots.
     */
    String abbreviateString(String str, int size) {
        if (str.length() <= size) {
            return str;
        } else {
            return str.substring(0, size - 2) + "..";
        }
    }


    void formatChart() {

        // Starts the first group at x 0; groupBars lays out the bars using the bar width set on
        // barData in constructor.
        horizontalBarChart.groupBars(0.0f, groupSpace, barSpace);

        // Fixed pixel offsets for left, top, right and bottom replace the chart's automatic ones,
        // leaving 170 on the left.
        horizontalBarChart.setViewPortOffsets(170f, 50, 0f, 0f);
        horizontalBarChart.setVisibleXRangeMinimum(0f);
        horizontalBarChart.setVisibleXRangeMaximum(400f);

        disableBackground();
        formatXAxis();
        formatYAxis();
        // Redraws with the new data and settings.
        horizontalBarChart.invalidate();
    }


    /**
     * Shortens axis values by writing them in engineering notation and swapping the exponent for a
     * suffix from mSuffix.
     */
    public class MyLargeValueFormatter extends ValueFormatter {

        /**
         * Indexed by exponent / 3: E00 takes "", E03 "mil", E06 "m", E09 "b" and E12 "t".
         */
        private String[] mSuffix = new String[]{
                "", "mil", "m", "b", "t"
        };
        /**
         * Upper bound on the result's length, enforced by the trimming loop in makePretty.
         */
        private int mMaxLength = 5;

        /**
         * Appended after every formatted value; empty unless set.
         */
        private String mText = "";

        private DecimalFormat mFormat;

        public MyLargeValueFormatter() {
            // With three maximum integer digits and an exponent, DecimalFormat keeps the exponent
            // a multiple of 3 and prints it with at least two digits.
            mFormat = new DecimalFormat("###E00");
        }

        public MyLargeValueFormatter(String appendix) {
            this();
            mText = appendix;
        }

        @Override
        public String getFormattedValue(float value) {
            return makePretty(value) + mText;
        }


        /**
         * Set an appendix text to be added at the end of the formatted value.
         *
         * @param appendix
         */
        public void setAppendix(String appendix) {
            this.mText = appendix;
        }

        /**
         * Set custom suffix to be appended after the values.
         * Default suffix: ["", "mil", "m", "b", "t"]
         *
         * @param suffix
         */
        public void setSuffix(String[] suffix) {
            this.mSuffix = suffix;
        }

        /**
         * Formats each number properly.
         */
        private String makePretty(double number) {
            String r = mFormat.format(number);
            // The last two characters are the two exponent digits; text ending in "E06" gives 0
            // and 6, combined into 6.
            int numericValue1 = Character.getNumericValue(r.charAt(r.length() - 1));
            int numericValue2 = Character.getNumericValue(r.charAt(r.length() - 2));
            int combined = Integer.valueOf("" + numericValue2 + numericValue1);

            // A combined value of 6 picks mSuffix[2], so "E06" is replaced by "m".
            r = r.replaceAll("E[0-9][0-9]", mSuffix[combined / 3]);

            // Each pass drops the character just before the final suffix letter, until the text
            // fits mMaxLength and is not digits, a dot and a letter: "12.35m" becomes "12.3m", and
            // "12.m" becomes "12m".
            while (r.length() > mMaxLength || r.matches("[0-9]+\\.[a-z]")) {
                r = r.substring(0, r.length() - 2) + r.substring(r.length() - 1);
            }

            return r;
        }

        /**
         * Set the maximum length of the formatted number.
         * Default: 5
         *
         * @param maxLength
         */
        public void setMaxLength(int maxLength) {
            this.mMaxLength = maxLength;
        }

        public int getDecimalDigits() {
            return 0;
        }
    }


}
