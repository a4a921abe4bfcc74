/*
 * Gson-bound bar data with a label, an initial value and a current value, convertible to an
 * MPAndroidChart BarEntry.
 */
package br.com.beltebex.project.POJO;

import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BarChartPojo implements Serializable{

    @SerializedName("label")
    public String Label;

    @SerializedName("initial_value")
    public float InitialValue;

    @SerializedName("current_value")
    public float CurrentValue;

    /**
     * Builds the entry from the given x and value, not from this object's fields.
     */
    public BarEntry toBarEntry(int x, float currentValue){
        return new BarEntry(x, currentValue);
    }
}
