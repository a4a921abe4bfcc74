/*
 * Shows the details of a QuarterDetails handed over as a Serializable intent extra; nothing is
 * fetched here. It places a quarter-details fragment and an appreciation line chart in two frames,
 * and fills the multiple and appreciation labels. When a chart point is tapped, the chart fragment
 * calls back through LineChartInterface, and the details frame is rebuilt for that quarter.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import br.com.beltebex.project.Fragments.LineChartFragment;
import br.com.beltebex.project.Fragments.QuarterFragment;
import br.com.beltebex.project.Interface.LineChartInterface;
import br.com.beltebex.project.POJO.QuarterDetails;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.StringUtils;

import java.util.Collections;

public class PoolDetailsActivity extends BaseActivity implements LineChartInterface {

    TextView multiple, appreciation;
    QuarterFragment quarterFragment;
    LineChartFragment lineChartFragment;

    boolean loading = false;
    QuarterDetails quarterDetails = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        constructor();

        if (getIntent() != null) {
            // A missing extra yields null, so fillData is skipped and the frames stay empty.
            quarterDetails = (QuarterDetails) getIntent().getSerializableExtra("quarterDetails");
        }

        if (quarterDetails != null) fillData();
    }

    void constructor() {
        multiple = findViewById(R.id.tv_multiple);
        appreciation = findViewById(R.id.tv_appreciation);
    }

    /**
     * The quarter fragment is created before the chart list is reversed. The order of the steps
     * below decides which list order each consumer sees.
     */
    void fillData() {
        setTitle(quarterDetails.Name);

        quarterFragment = QuarterFragment.newInstance(quarterDetails);
        fillDetailsFrame(quarterFragment);

        // Reverses AppreciationChart in place, so the list stays reversed on quarterDetails for
        // the rest of the activity, including in onPointClick. A null list makes
        // Collections.reverse throw.
        Collections.reverse(quarterDetails.AppreciationChart);
        lineChartFragment = LineChartFragment.newInstance(quarterDetails.AppreciationChart);
        lineChartFragment.setOnClickInterface(this);

        fillLineChartFrame(lineChartFragment);

        // The label is the toLocaleBR form of Multiple followed by "x".
        multiple.setText(StringUtils.toLocaleBR(quarterDetails.Multiple) + "x");
        // Zero and positive values get an explicit "+", so 0 shows as "+" + toLocaleBR(0) + "%".
        // Negative values rely on the minus sign in toLocaleBR's output.
        if(quarterDetails.Appreciation >= 0) {
            appreciation.setText("+" + StringUtils.toLocaleBR(quarterDetails.Appreciation) + "%");
        } else {
            appreciation.setText(StringUtils.toLocaleBR(quarterDetails.Appreciation) + "%");
        }
    }

    protected void fillLineChartFrame(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.frame_line_chart, fragment);
        // Uses a plain commit because it only runs from onCreate or a chart tap, not from an
        // asynchronous callback.
        transaction.commit();
    }

    protected void fillDetailsFrame(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.frame_quater_details, fragment);
        transaction.commit();
    }

    @Override
    public void onPointClick(String quarter) {
        quarterFragment = QuarterFragment.newInstance(quarterDetails, quarter);
        fillDetailsFrame(quarterFragment);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pool_details;
    }
}
