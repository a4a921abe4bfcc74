/*
 * Shows one quarter's valuation and investment figures, either straight from a QuarterDetails
 * object handed to a factory method or after fetching fresh details for that object's Id and a
 * period. The factories set fields directly, and onCreateView inflates the layout, binds every
 * view through constructor(), then chooses the path. A fetch hides the content behind a progress
 * bar, stores the returned body in quarterDetails and calls fillData. fillData writes the texts,
 * currency and hints, places two PieChartFragment children and builds a legend list. That list
 * pairs each initial chart entry with the current entry of the same legend. fillCurrency and the
 * label builders read the quarterDetails field, not fillData's parameter, so the field must hold
 * the object being shown.
 */
package br.com.beltebex.project.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Pools_API;
import br.com.beltebex.project.Adapter.PieChartLabelsAdapter;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.LineChartPojo;
import br.com.beltebex.project.POJO.PieChartLabel;
import br.com.beltebex.project.POJO.QuarterDetails;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This fragment will show the values and investment of the quarter selected
 * in using POJO QuarterDetails
 *
 */

public class QuarterFragment extends Fragment {
    /**
     * Chooses the startup endpoint when fetching and the startup wording in fillHints; false
     * unless set by a factory.
     */
    boolean startup = false;
    /**
     * Frame codes read by fillFrame; a value matching neither constant places no chart, though the
     * empty transaction is still committed.
     */
    final int INITIAL_INVESTMENT = 1;
    final int CURRENT_INVESTMENT = 2;
    /**
     * Must be non-null for anything to be shown, and must carry an Id when a fetch is made; a
     * successful fetch overwrites it with the server's answer.
     */
    QuarterDetails quarterDetails = null;
    /**
     * Period sent with the fetch; when null, onCreateView shows the supplied object as it is and
     * makes no network call.
     */
    String time = null;
    View view;
    TextView quarterTitle;
    TextView initialValuation;
    TextView currentValuation;
    TextView currentValuationVariation;
    TextView initialInvestment;
    TextView currentInvestment;
    TextView currentInvestmentVariation;
    TextView currentAppreciation;
    TextView currentAppreciationVariation;
    TextView multiple;
    TextView multipleVariation;
    TextView currency;
    TextView initialValuationCurrency;
    TextView initialValuationHint;
    TextView currentValuationCurrency;
    TextView currentValuationHint;
    TextView initialInvestmentCurrency;
    TextView initialInvestmentHint;
    TextView currentInvestmentCurrency;
    TextView currentInvestmentHint;
    PieChartFragment currentInvestmentChart;
    PieChartFragment initialInvestmentChart;
    List<PieChartLabel> labels = new ArrayList<>();
    RecyclerView mRecycler;
    PieChartLabelsAdapter mAdapter;


    public QuarterFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment to be called it needs a pre-filled object
     *
     * @param quarterDetails An filled QuarterDetails object
     * @param time The period to fetch the details for
     * @return A new instance of fragment QuarterFragment.
     */
    public static QuarterFragment newInstance(QuarterDetails quarterDetails, String time) {
        // With a period given and startup left false, onCreateView fetches through the pool
        // endpoint.
        QuarterFragment fragment = new QuarterFragment();
        fragment.quarterDetails = quarterDetails;
        fragment.time = time;
        return fragment;
    }

    /**
     *  Creates a new instance of this fragment to be called it needs a pre-filled object
     *
     *
     * @param quarterDetails An filled QuarterDetails object
     * @param time The period to fetch the details for
     * @param startup A boolean structural hint use true if the pool is intended to startups
     * @return  A new instance of fragment QuarterFragment.
     */
    public static QuarterFragment newInstance(QuarterDetails quarterDetails, String time, boolean startup) {
        // With startup true the fetch goes to the startup endpoint and the startup hint texts are
        // used.
        QuarterFragment fragment = new QuarterFragment();
        fragment.quarterDetails = quarterDetails;
        fragment.time = time;
        fragment.startup = startup;
        return fragment;
    }

    /**
     *  Creates a new instance of this fragment to be called it needs a pre-filled object
     *
     * @param quarterDetails An filled QuarterDetails object
     * @return  A new instance of fragment QuarterFragment.
     */
    public static QuarterFragment newInstance(QuarterDetails quarterDetails) {
        // No period is set, so the given object is displayed directly with the regular hints.
        QuarterFragment fragment = new QuarterFragment();
        fragment.quarterDetails = quarterDetails;
        return fragment;
    }

    /**
     *  Creates a new instance of this fragment to be called it needs a pre-filled object
     *
     * @param quarterDetails An filled QuarterDetails object
     * @return  A new instance of fragment QuarterFragment.
     */
    public static QuarterFragment newInstance(QuarterDetails quarterDetails, boolean startup) {
        // No period is set, so startup here only switches the hint texts; nothing is fetched.
        QuarterFragment fragment = new QuarterFragment();
        fragment.quarterDetails = quarterDetails;
        fragment.startup = startup;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pool_quarter, container, false);
        // Must run before any fill or fetch, since fillData and the callbacks write into the
        // TextView fields it assigns.
        constructor();
        // With a null object the inflated layout is returned empty and no request is made.
        if(quarterDetails != null) {
            if(time != null) {
                if(startup)
                    fetchStartupDetails();
                else
                    fetchPoolDetails();
            } else {
                // Synchronous path: the view is filled before it is returned.
                fillData(quarterDetails);
            }
        }

        return view;
    }

    /**
     * Assigns all of the view elements to single global references for further work
     */
    void constructor() {
        quarterTitle = (TextView) view.findViewById(R.id.tv_quarter_date);
        initialValuation = (TextView) view.findViewById(R.id.tv_initial_valuation);
        currentValuation = (TextView) view.findViewById(R.id.tv_current_valuation);
        currentValuationVariation = (TextView) view.findViewById(R.id.tv_current_valuation_performance);
        initialInvestment = (TextView) view.findViewById(R.id.tv_initial_investment);
        currentInvestment = (TextView) view.findViewById(R.id.tv_curent_investment);
        currentInvestmentVariation = (TextView) view.findViewById(R.id.tv_curent_investment_performance);
        currentAppreciation = (TextView) view.findViewById(R.id.tv_current_appreciation);
        currentAppreciationVariation = (TextView) view.findViewById(R.id.tv_current_appreciation_performance);
        multiple = (TextView) view.findViewById(R.id.tv_multiple);
        multipleVariation = (TextView) view.findViewById(R.id.tv_multiple_performance);
        currency = (TextView) view.findViewById(R.id.tv_currency);
        initialValuationCurrency = (TextView) view.findViewById(R.id.tv_initial_valuation_currency);
        initialValuationHint = (TextView) view.findViewById(R.id.tv_initial_valuation_hint);
        currentValuationCurrency = (TextView) view.findViewById(R.id.tv_current_value_currency);
        currentValuationHint = (TextView) view.findViewById(R.id.tv_current_valuation_hint);
        initialInvestmentCurrency = (TextView) view.findViewById(R.id.tv_initial_investment_currency);
        initialInvestmentHint = (TextView) view.findViewById(R.id.tv_initial_investment_hint);
        currentInvestmentCurrency = (TextView) view.findViewById(R.id.tv_current_investment_currency);
        currentInvestmentHint = (TextView) view.findViewById(R.id.tv_current_investment_hint);
        mRecycler = (RecyclerView) view.findViewById(R.id.rv_pie_chart_labels);
    }

    /**
     * Fetch the startups details with new pool data
     */
    void fetchStartupDetails() {
        // Content stays hidden until one of the callbacks runs; every branch of both callbacks
        // shows it again.
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ll_fragment).setVisibility(View.GONE);
        Pools_API poolsApi = ServiceGenerator.retrofit().create(Pools_API.class);
        // The request needs the stored object's Id plus the period, and headers built from the
        // current context.
        Call<QuarterDetails> call = poolsApi.getStartupDetails(ServiceGenerator.getHeaders(getContext()),
                quarterDetails.Id, time);
        // Retrofit runs the call in the background and on Android delivers the callback on the
        // main thread, so views can be touched directly.
        call.enqueue(new Callback<QuarterDetails>() {
            @Override
            public void onResponse(@NonNull Call<QuarterDetails> call,
                                   @NonNull Response<QuarterDetails> response) {
                // An answer that arrives after the fragment left its screen is dropped.
                if(!isAdded()) return;
                // A null body means a non-success answer; ErrorUtils turns its error body into a
                // message for the toast.
                if(response.body() != null) {
                    // Stored before fillData because fillCurrency and createPieChartLabels read
                    // the field rather than the argument.
                    quarterDetails = response.body();
                    fillData(response.body());
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_fragment).setVisibility(View.VISIBLE);
                } else {
                    APIError error = ErrorUtils.parseError(response);
                    // The toast is skipped if the fragment has no context, but the progress bar is
                    // still hidden.
                    if(getContext() != null) {
                        Toast toast = Toast.makeText(getContext(), error.getError(),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_fragment).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<QuarterDetails> call, @NonNull Throwable t) {
                // A transport failure shows no message; the content reappears with whatever texts
                // the layout already held.
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                view.findViewById(R.id.ll_fragment).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetch the pool details with new pool data
     */
    void fetchPoolDetails() {
        // Same flow as fetchStartupDetails, but the request goes to the quarter details endpoint.
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ll_fragment).setVisibility(View.GONE);

        Pools_API poolsApi = ServiceGenerator.retrofit().create(Pools_API.class);
        Call<QuarterDetails> call = poolsApi.getQuarterDetails(ServiceGenerator.getHeaders(getContext()),
                quarterDetails.Id, time);
        call.enqueue(new Callback<QuarterDetails>() {
            @Override
            public void onResponse(@NonNull Call<QuarterDetails> call,
                                   @NonNull Response<QuarterDetails> response) {
                // An answer that arrives after the fragment left its screen is dropped.
                if(!isAdded()) return;
                if(response.body() != null) {
                    quarterDetails = response.body();
                    fillData(response.body());
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_fragment).setVisibility(View.VISIBLE);
                } else {
                    APIError error = ErrorUtils.parseError(response);
                    if(getContext() != null) {
                        Toast toast = Toast.makeText(getContext(), error.getError(),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_fragment).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<QuarterDetails> call, @NonNull Throwable t) {
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                view.findViewById(R.id.ll_fragment).setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * A negative value keeps the sign from its formatting and gets the negative colour; zero and
     * positive values get a "+" prefix and the positive colour, so 0 shows as "+" plus the
     * formatted zero and "%".
     */
    void setVariation(TextView tv, float value) {
        if(value < 0) {
            tv.setText(StringUtils.toLocaleBR(value) + "%");
            tv.setTextColor(view.getResources().getColor(R.color.negative_variation));
        } else {
            tv.setText("+" + StringUtils.toLocaleBR(value) + "%");
            tv.setTextColor(view.getResources().getColor(R.color.positive_variation));
        }
    }

    /**
     * "US$" and "R$" get a spelled-out name; any other non-null symbol hides only the name label
     * but is still written beside the four amounts. A null currency hides the whole currency row.
     */
    void fillCurrency(){
        if(quarterDetails.Currency != null) {
            switch (quarterDetails.Currency) {
                case "US$":
                    currency.setText("Dólar(US$)");
                    break;
                case "R$":
                    currency.setText("Real(R$)");
                    break;
                default:
                    currency.setVisibility(View.GONE);
                    break;
            }
            initialValuationCurrency.setText(quarterDetails.Currency);
            currentValuationCurrency.setText(quarterDetails.Currency);
            initialInvestmentCurrency.setText(quarterDetails.Currency);
            currentInvestmentCurrency.setText(quarterDetails.Currency);
        } else {
            view.findViewById(R.id.ll_currency).setVisibility(View.GONE);
        }
    }

    void fillHints() {
        // Without a context the hint views keep their layout text.
        if(getContext() != null) {
            if (startup) {
                initialValuationHint.setText(getContext().getResources().getString(R.string.startup_initial_valuation_hint));
                currentValuationHint.setText(getContext().getResources().getString(R.string.startup_current_valuation_hint));
                initialInvestmentHint.setText(getContext().getResources().getString(R.string.startup_initial_investment_hint));
                currentInvestmentHint.setText(getContext().getResources().getString(R.string.startup_current_investment_hint));
            } else {
                initialValuationHint.setText(getContext().getResources().getString(R.string.initial_valuation_hint));
                currentValuationHint.setText(getContext().getResources().getString(R.string.current_valuation_hint));
                initialInvestmentHint.setText(getContext().getResources().getString(R.string.initial_investment_hint));
                currentInvestmentHint.setText(getContext().getResources().getString(R.string.current_investment_hint));

            }
        }
    }

    /**
     * Fills all of the view elements with the pre-filled object relative to this fragment
     *
     * @param quarterDetails A filed QuarterDetails object relative to the metric desired
     */
    void fillData(@NonNull QuarterDetails quarterDetails) {
        // The current investment text shows CurrentValuationUnrealized, and its variation uses the
        // matching unrealized percent.
        quarterTitle.setText(quarterDetails.PeriodName);
        initialValuation.setText(StringUtils.toLocaleBR(quarterDetails.InitialValuation));
        currentValuation.setText(StringUtils.toLocaleBR(quarterDetails.CurrentValuation));
        initialInvestment.setText(StringUtils.toLocaleBR(quarterDetails.InitialInvestment));
        currentInvestment.setText(StringUtils.toLocaleBR(quarterDetails.CurrentValuationUnrealized));
        setVariation(currentValuationVariation, quarterDetails.CurrentValuationPercent);
        setVariation(currentInvestmentVariation, quarterDetails.CurrentValuationUnrealizedPercent);
        // Both helpers read fields, so they rely on quarterDetails already being the object passed
        // in, which both callers ensure.
        fillCurrency();
        fillHints();
        // Both chart lists are required; if either is null the chart area and the legend list are
        // hidden together.
        if(quarterDetails.CurrentValueChart != null && quarterDetails.InitialValueChart != null) {
            // Each frame gets a new PieChartFragment built from its own list; replace drops
            // whatever chart a previous fill placed there.
            currentInvestmentChart = PieChartFragment.newInstance(quarterDetails.CurrentValueChart);
            fillFrame(currentInvestmentChart, CURRENT_INVESTMENT);

            initialInvestmentChart = PieChartFragment.newInstance(quarterDetails.InitialValueChart);
            fillFrame(initialInvestmentChart, INITIAL_INVESTMENT);

            // Built after the charts, from the same two lists in the field.
            createPieChartLabels();

        } else {
            view.findViewById(R.id.charts).setVisibility(View.GONE);
            view.findViewById(R.id.charts_labels).setVisibility(View.GONE);
        }
    }

    /**
     * Changes the fragment content with the selected one
     *
     * @param chart The desired fragment for replace
     * @param framePosition The position of the frame place
     */
    void fillFrame(Fragment chart, int framePosition) {
        // The frames live in this fragment's own view, so the charts belong to the child manager.
        FragmentManager fragmentManager = getChildFragmentManager();
        // Stays null when no manager is returned, and then nothing is placed.
        FragmentTransaction fragmentTransaction = null;

        if(fragmentManager!= null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        if(fragmentTransaction != null) {
            // Fade is applied to whichever frame the code selects below.
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (framePosition == INITIAL_INVESTMENT) {
                fragmentTransaction.replace(R.id.frame_initial_investment, chart);
            }
            if (framePosition == CURRENT_INVESTMENT) {
                fragmentTransaction.replace(R.id.frame_current_investment, chart);
            }

            // A fetched answer may arrive after the state was saved; the charts are placed anyway.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Pairs entries by legend, not by position, so the two lists may differ in order or length.
     * The first current entry with an equal legend wins, and no match gives 0. For initial legends
     * [A, B] and a current list holding only B with 5, A gets 0 and B gets 5.
     */
    float getCurrentValue(int position, String initialKey) {
        // Looks up the current value whose legend matches the initial one
        for(LineChartPojo l : quarterDetails.CurrentValueChart) {
            // Current entries without a legend are skipped, and a null initialKey never matches
            // because equals(null) is false.
            if(l.Legend != null && l.Legend.equals(initialKey)) {
                return l.Value;
            }
        }
        return 0f;
    }

    void createPieChartLabels() {
        // One label per initial chart entry, in that list's order; current entries with no initial
        // counterpart get no label.
        List<PieChartLabel> labels = new ArrayList<>();
        int pos = 0;
        for(LineChartPojo l : quarterDetails.InitialValueChart) {
            // Each label takes the initial entry's legend, colour and value, plus the matching
            // current value or 0.
            labels.add(new PieChartLabel(
                    quarterDetails.InitialValueChart.get(pos).Legend,
                    quarterDetails.InitialValueChart.get(pos).Color,
                    quarterDetails.InitialValueChart.get(pos).Value,
                    getCurrentValue(pos, quarterDetails.InitialValueChart.get(pos).Legend)
                    ));
            pos++;
        }

        createRecyclerView(labels);
    }

    /**
     * Each call builds a new layout manager and adapter, so a refill after a fetch replaces the
     * previous list; an empty list yields an empty RecyclerView.
     */
    void createRecyclerView(List<PieChartLabel> labels) {
        if(labels != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL,
                    false);
            // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
            mRecycler.setHasFixedSize(true);
            mRecycler.setLayoutManager(layoutManager);
            mAdapter = new PieChartLabelsAdapter(getContext(), labels);
            mRecycler.setAdapter(mAdapter);
        }
    }
}
