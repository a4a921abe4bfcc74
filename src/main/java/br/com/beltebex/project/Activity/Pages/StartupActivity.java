/*
 * Shows one startup's details, loaded from the server by the "startupId" intent extra. onCreate
 * binds the views, and fetchStartupDetails then requests the details. When a body arrives it is
 * stored, and the screen fills in the header, the appreciation line chart, the logo, the website
 * button and the quarter detail fragment. Tapping a chart point rebuilds the detail fragment for
 * that point's description, and the site button opens the startup's website in a browser.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Pools_API;
import br.com.beltebex.project.Fragments.LineChartFragment;
import br.com.beltebex.project.Fragments.QuarterFragment;
import br.com.beltebex.project.Interface.LineChartInterface;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.LineChartPojo;
import br.com.beltebex.project.POJO.QuarterDetails;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartupActivity extends BaseActivity implements LineChartInterface  {

    /**
     * Points of the appreciation chart; replaced by the response's AppreciationChart before the
     * chart fragment is built from it.
     */
    List<LineChartPojo> appreciationChart = new ArrayList<>();

    /**
     * Called from onCreate after super.onCreate, because the findViewById calls need the
     * activity's layout to be in place.
     */
    void constructor() {
        profileImage = (ImageView) findViewById(R.id.iv_profile);
        investorName = (TextView)   findViewById(R.id.investor_name);
        investorRole = (TextView)   findViewById(R.id.investor_role);
        appreciation = (TextView)   findViewById(R.id.tv_appreciation);
        multiple = (TextView)   findViewById(R.id.tv_multiple);
        logo = (ImageView) findViewById(R.id.iv_startup_logo);
        noLogo = (LinearLayout) findViewById(R.id.no_logo);
        btAccessSite = (TextView) findViewById(R.id.bt_access_site);

        btAccessSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToWebsite();
            }
        });
    }
    /*
    * Dados de investidor
    * */
    ImageView profileImage;
    TextView investorName;
    TextView investorRole;
    TextView appreciation;
    TextView multiple;
    ImageView logo;
    LinearLayout noLogo;
    TextView btAccessSite;
    LineChartFragment lineChart;
    QuarterDetails startupDetails;
    QuarterFragment startupQuarterFragment;
    /**
     * Stays 0 when the intent has no "startupId" extra, and 0 means no details are fetched.
     */
    int startupId;

    void redirectToWebsite() {
        if ( this.startupDetails.Website != null) {
            String url = this.startupDetails.Website;

            if ((!url.startsWith("https://")) && (!url.startsWith("http://"))) {
                url = "http://" + url;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        constructor();

        if ( this.getIntent() != null )
            startupId = getIntent().getIntExtra("startupId", 0);

        if (startupId != 0) fetchStartupDetails();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_startup;
    }

    /**
     * Shows the progress bar and requests the details with the auth headers. Each outcome hides
     * the bar again: a body fills the screen, a missing body shows the parsed server error, and a
     * network failure only hides the bar, with no message.
     */
    void fetchStartupDetails() {
        this.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Pools_API api = ServiceGenerator.retrofit().create(Pools_API.class);

        api.getStartupDetails( ServiceGenerator.getHeaders(this) , startupId)
           .enqueue(new Callback<QuarterDetails>() {
            @Override
            public void onResponse(Call<QuarterDetails> call, Response<QuarterDetails> response) {
                if ( response.body() != null) {
                    startupDetails = response.body();
                    appreciationChart = response.body().AppreciationChart;
                    // The header is filled first, then fillData, which reads the same
                    // startupDetails and appreciationChart set just above.
                    fillHeaderData();
                    fillData();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
                else {
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(StartupActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<QuarterDetails> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the chart from appreciationChart with this activity as the point-click listener. The
     * logo frame is shown only when Logo exists, and the website button only when Website is set.
     * The full quarter details go into the details frame. Zero or positive appreciation gets a "+"
     * prefix and every value gets a "%" suffix, so 12.5 shows as "+", then toLocaleBR's
     * formatting, then "%". Multiple gets an "x" suffix.
     */
    void fillData() {
        /// Linha do Tempo de Apreciação
        lineChart = LineChartFragment.newInstance(appreciationChart, true );
        lineChart.setOnClickInterface(this);
        fillLineChartFrame(lineChart);

        if ( this.startupDetails.Logo != null) {
            this.findViewById(R.id.frame_picture).setVisibility(View.VISIBLE);
            this.noLogo.setVisibility(View.GONE);
            ImageUtils.resizeImage(this, this.startupDetails.Logo, this.logo);
        }

        if ( this.startupDetails.Website != null) {
            this.btAccessSite.setVisibility(View.VISIBLE);
        }

        startupQuarterFragment = QuarterFragment.newInstance(this.startupDetails, true);
        fillDetailsFrame(startupQuarterFragment);

        if (startupDetails != null ) {
            if (startupDetails.Appreciation >= 0) {
                appreciation.setText("+" + StringUtils.toLocaleBR(startupDetails.Appreciation) + "%");
            } else {
                appreciation.setText(StringUtils.toLocaleBR(startupDetails.Appreciation) + "%");
            }

            multiple.setText(StringUtils.toLocaleBR(startupDetails.Multiple) + "x");
        }
    }


    /**
     * commitAllowingStateLoss lets the swap happen even when the response arrives after the
     * activity's state was saved, where commit would throw; the change can then be missing after a
     * restore.
     */
    void fillLineChartFrame(Fragment f ) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frame_line_chart, f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same as fillLineChartFrame but targets the details frame; replace drops the previous
     * QuarterFragment there.
     */
    void fillDetailsFrame(Fragment f ) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.frame_details, f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Name fills both the screen title and the investorName text; nothing here fills the role or
     * the profile image views.
     */
    void fillHeaderData() {
        if (startupDetails != null && startupDetails.Name != null) {
            this.setTitle(this.startupDetails.Name);
            this.investorName.setText(this.startupDetails.Name);
        }
    }

    @Override
    public void onPointClick(String description) {
        startupQuarterFragment = QuarterFragment.newInstance(this.startupDetails, description, true);
        fillDetailsFrame(startupQuarterFragment);
    }
}
