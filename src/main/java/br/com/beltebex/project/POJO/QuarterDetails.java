/*
 * Gson-bound detail record for one period. It holds identity, website, note and currency, the
 * initial and current figures with their percentages, and chart series.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuarterDetails implements Serializable{

    @SerializedName("id")
    public int Id;

    @SerializedName("name")
    public String Name;

    @SerializedName("logo")
    public String Logo;

    @SerializedName("website")
    public String Website;

    @SerializedName("period_name")
    public String PeriodName;

    @SerializedName("note")
    public String Note;

    @SerializedName("currency")
    public String Currency;

    @SerializedName("initial_investment")
    public float InitialInvestment;

    @SerializedName("initial_valuation")
    public float InitialValuation;

    /**
     * The value series use LineChartPojo, whose toEntry and toPieEntry turn each item into a chart
     * entry.
     */
    @SerializedName("initial_value_chart")
    public List<LineChartPojo> InitialValueChart;

    @SerializedName("current_value_chart")
    public List<LineChartPojo> CurrentValueChart;

    /**
     * The bars use BarChartPojo, whose toBarEntry takes x and the value from the caller.
     */
    @SerializedName("startup_chart")
    public List<BarChartPojo> StartupChart;

    /**
     * Each amount has a paired *_percent float. Both are only stored here, and neither is computed
     * from the other.
     */
    @SerializedName("appreciation")
    public float Appreciation;

    @SerializedName("appreciation_percent")
    public float AppreciationPercent;

    @SerializedName("multiple")
    public float Multiple;

    @SerializedName("multiple_percent")
    public float MultiplePercent;

    @SerializedName("current_valuation")
    public float CurrentValuation;

    @SerializedName("current_valuation_percent")
    public float CurrentValuationPercent;

    @SerializedName("appreciation_chart")
    public List<LineChartPojo> AppreciationChart;

    @SerializedName("current_valuation_unrealized")
    public float CurrentValuationUnrealized;

    @SerializedName("current_valuation_unrealized_percent")
    public float CurrentValuationUnrealizedPercent;

    /**
     * The last update time stays a raw string.
     */
    @SerializedName("last_update")
    public String LastUpdate;
}
