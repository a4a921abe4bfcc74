/*
 * One chart point with a label, time, value and color. It converts to an MPAndroidChart line Entry
 * or PieEntry.
 */
package br.com.beltebex.project.POJO;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LineChartPojo implements Serializable {

    @SerializedName("label")
    public String Legend;

    @SerializedName("time")
    public String Time;

    @SerializedName("value")
    public float Value;

    @SerializedName("color")
    public String Color;

    /**
     * The caller supplies x; y is always Value.
     */
    public Entry toEntry(int x){
        return new Entry(x, Value);
    }

    /**
     * Value becomes the slice size and Legend becomes its label.
     */
    public PieEntry toPieEntry(){
        return new PieEntry(Value, Legend);
    }

    public LineChartPojo(String label, float value) {
        Legend = label;
        Value = value;
    }

}
