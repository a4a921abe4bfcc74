/*
 * Shows one investment pool. The pool id comes from the launching intent, and the pool's details
 * are fetched asynchronously with Retrofit. On success the screen fills the name and last-update
 * labels and builds two fragments in two stacked frames. Two tab labels switch which frame is
 * visible. constructor() must bind the views and click listeners before any fetch starts, because
 * the network callback uses them and selects the dashboard tab by simulating a click on it.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import br.com.beltebex.project.API.Pools_API;
import br.com.beltebex.project.POJO.QuarterDetails;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Investor_Dash_Tab_Fragment;
import br.com.beltebex.project.TabFragment.Startups_tab_fragment;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PoolActivity extends BaseActivity {
    /**
     * Tab ids. tabPosition and the argument of handleTabs are compared against these values.
     */
    private final int DASHBOARD_TAB = 1, STARTUP_TAB = 2;

    TextView startupTab, dashboardTab, poolName, lastUpdate;
    Investor_Dash_Tab_Fragment dashboardTabFrag;
    Startups_tab_fragment startupTabFrag;

    /**
     * Starts on the dashboard. callStartupTab and callDashboardTab overwrite it before handleTabs
     * reads it.
     */
    private int tabPosition = DASHBOARD_TAB;
    /**
     * 0 means no pool was given, and at 49 it suppresses the fetch.
     */
    int poolId;

    QuarterDetails quarterDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so the views and listeners exist before fetchPoolsDetails' callback touches
        // them.
        constructor();

        if (getIntent() != null) {
            // If the "poolId" extra is missing, the default 0 is used. With 0 nothing is loaded
            // and both frames stay empty.
            poolId = getIntent().getIntExtra("poolId", 0);
        }

        if(poolId != 0) {
            fetchPoolsDetails();
        }
    }

    /**
     * Shows the progress bar, then enqueues the details request; Retrofit on Android delivers the
     * callback on the main thread. With a body, it stores quarterDetails, builds the fragments and
     * selects the dashboard tab. Without a body, it shows the parsed server error. On a transport
     * failure it only hides the progress bar and shows no message. Every path hides the bar, unless
     * the user has left the screen, which then is left alone.
     */
    void fetchPoolsDetails() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        Pools_API pools_api = ServiceGenerator.retrofit().create(Pools_API.class);
        Call<QuarterDetails> call = pools_api.getPoolDetails(ServiceGenerator.getHeaders(this), poolId);

        call.enqueue(new Callback<QuarterDetails>() {
            @Override
            public void onResponse(Call<QuarterDetails> call, Response<QuarterDetails> response) {
                // The user may have left the screen while the request ran.
                if (isFinishing() || isDestroyed()) return;
                if (response.body() != null) {
                    quarterDetails = response.body();
                    fillData();
                    // performClick runs the listener set in constructor(), so callDashboardTab
                    // recolours the labels and makes the dashboard frame visible. This happens
                    // only after fillData has placed its fragment.
                    dashboardTab.performClick();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                } else {
                    ErrorUtils.parseError(response).ShowErrors(PoolActivity.this);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<QuarterDetails> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    void fillData() {
        if(quarterDetails != null) {
            if(quarterDetails.Name != null)
                poolName.setText(quarterDetails.Name);

            if(quarterDetails.LastUpdate != null) {
                // Parses day/month/year. For example, "05/03/2020" becomes 5 March 2020 at
                // midnight in the default time zone. The label then shows Date.toString(), not the
                // input format. If parsing fails, the label keeps its previous text and only a
                // stack trace is printed.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                try {
                    Date lastUpdateDate = dateFormat.parse(quarterDetails.LastUpdate);
                    lastUpdate.setText(lastUpdateDate.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The startup fragment receives only the pool id, while the dashboard fragment
            // receives the whole fetched QuarterDetails.
            startupTabFrag = Startups_tab_fragment.newInstance(poolId);
            fillStartupFrame(startupTabFrag);

            dashboardTabFrag = Investor_Dash_Tab_Fragment.newInstance(quarterDetails);
            fillDashboardFrame(dashboardTabFrag);
        }
    }

    void constructor() {
        startupTab = findViewById(R.id.bt_startups);
        dashboardTab = findViewById(R.id.bt_dashboard);
        poolName = findViewById(R.id.tv_pool_name);
        lastUpdate = findViewById(R.id.tv_last_update);

        dashboardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDashboardTab();
            }
        });

        startupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callStartupTab();
            }
        });
    }

    void callStartupTab() {
        tabPosition = STARTUP_TAB;
        startupTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        dashboardTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));
        handleTabs(STARTUP_TAB);
    }

    void callDashboardTab() {
        tabPosition = DASHBOARD_TAB;
        dashboardTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        startupTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));
        handleTabs(DASHBOARD_TAB);
    }

    /**
     * Shows one frame and hides the other. The startup check reads the tabPosition field and the
     * dashboard check reads the argument. Both callers set the field to the same value they pass,
     * so the two agree.
     */
    void handleTabs(int tab) {
        if(tabPosition == STARTUP_TAB) {
            findViewById(R.id.frame_startup).setVisibility(View.VISIBLE);
            findViewById(R.id.frame_dashboard).setVisibility(View.GONE);
        }
        if(tab == DASHBOARD_TAB) {
            findViewById(R.id.frame_dashboard).setVisibility(View.VISIBLE);
            findViewById(R.id.frame_startup).setVisibility(View.GONE);
        }
    }

    protected void fillDashboardFrame(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.frame_dashboard, fragment);
        // This runs from a network callback, possibly after the activity state has been saved.
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw
        // then, but the replacement may not survive a state restore.
        transaction.commitAllowingStateLoss();
    }

    protected void fillStartupFrame(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.frame_startup, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutResource() {
        // This layout must define every id looked up here (tabs, labels, progress_bar,
        // frame_dashboard, frame_startup). Otherwise findViewById returns null and the later calls
        // fail.
        return R.layout.activity_pool;
    }

}
