/*
 * Shows one quarter's investor dashboard: a line chart of appreciation and a bar chart of
 * startups, each hosted as a child fragment, plus the appreciation percentage, the multiple and an
 * optional note. newInstance copies the QuarterDetails reference and its two chart lists into
 * fields. onCreateView inflates the layout, then Constructor binds the views and fillData builds
 * the charts and texts. Constructor must run first, because fillData writes into the TextViews it
 * looks up. The "tap to see details" button hands the same QuarterDetails on to
 * PoolDetailsActivity.
 */
package br.com.beltebex.project.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Activity.Pages.PoolDetailsActivity;
import br.com.beltebex.project.Fragments.BarChartFragment;
import br.com.beltebex.project.Fragments.LineChartFragment;
import br.com.beltebex.project.POJO.BarChartPojo;
import br.com.beltebex.project.POJO.LineChartPojo;
import br.com.beltebex.project.POJO.QuarterDetails;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Investor_Dash_Tab_Fragment extends Fragment {

    private View view;
    TextView tv_appreciation, tv_multiple, tv_note, tv_bt_tap_to_see_details;

    /**
     * Both lists start empty, so a fragment built through the no-arg constructor still passes
     * non-null lists to the chart fragments; newInstance replaces them with the quarter's own
     * lists.
     */
    List<LineChartPojo> appreciationChart = new ArrayList<>();
    List<BarChartPojo> startupChart = new ArrayList<>();
    LineChartFragment lv_graph;
    BarChartFragment lvf_bar_chart;
    QuarterDetails quarterDetails;

    public Investor_Dash_Tab_Fragment() {
    }

    /**
     * quarterDetails must be non-null here, since its chart lists are read directly. The values
     * live in plain fields, not in the argument bundle.
     */
    public static Investor_Dash_Tab_Fragment newInstance(QuarterDetails quarterDetails) {
        Investor_Dash_Tab_Fragment frag = new Investor_Dash_Tab_Fragment();
        frag.quarterDetails = quarterDetails;
        frag.appreciationChart = quarterDetails.AppreciationChart;
        frag.startupChart = quarterDetails.StartupChart;

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_fragment_investor_dash, container, false);

        Constructor();

        fillData();

        return view;
    }

    void Constructor() {
        tv_bt_tap_to_see_details = (TextView) view.findViewById(R.id.bt_tap_to_see_details);
        tv_appreciation = (TextView) view.findViewById(R.id.tv_appreciation);
        tv_multiple = (TextView) view.findViewById(R.id.tv_multiple);
        tv_note = (TextView) view.findViewById(R.id.note);
        tv_bt_tap_to_see_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToPoolDetails();
            }
        });
    }

    void fillData() {
        lv_graph = LineChartFragment.newInstance(appreciationChart);
        fillLineChartFrame(lv_graph);

        lvf_bar_chart = BarChartFragment.newInstance(startupChart);
        fillHorizontalBarChartFrame(lvf_bar_chart);

        if(quarterDetails != null) {
            // Only zero and positive values get a "+" prefix. Negative values go to the formatter
            // unchanged, with no sign added here.
            if(quarterDetails.Appreciation < 0){
                tv_appreciation.setText(StringUtils.toLocaleBR(quarterDetails.Appreciation)+"%");
            }else {
                tv_appreciation.setText("+" + StringUtils.toLocaleBR(quarterDetails.Appreciation) + "%");
            }

            if(quarterDetails.Note != null){
                tv_note.setText(quarterDetails.Note);
            }else {
                // A null note hides the whole disclaimer container instead of blanking tv_note. An
                // empty string is not treated as missing, so the container still shows.
                view.findViewById(R.id.disclaimer).setVisibility(View.GONE);
            }

            tv_multiple.setText(StringUtils.toLocaleBR(quarterDetails.Multiple) + "x");
        }
    }

    void redirectToPoolDetails() {
        Intent intent = new Intent(view.getContext(), PoolDetailsActivity.class);
        // This putExtra overload compiles only because QuarterDetails is Serializable or
        // Parcelable.
        intent.putExtra("quarterDetails", quarterDetails);
        startActivity(intent);
    }

    /**
     * replace removes whatever is already in the frame, so a second call to fillData swaps in new
     * chart fragments instead of stacking them. commitAllowingStateLoss lets the commit go ahead
     * even after the fragment state has been saved.
     */
    protected void fillLineChartFrame(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        transaction.replace(R.id.frame_line_chart, fragment);
        transaction.commitAllowingStateLoss();
    }

    protected void fillHorizontalBarChartFrame(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        transaction.replace(R.id.frame_horizontal_bar_chart, fragment);
        transaction.commitAllowingStateLoss();
    }
}
