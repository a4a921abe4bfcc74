/*
 * Pie chart label with a name, a color string, and initial and current values. Gson reads these
 * from JSON, or the constructor sets all four at once.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PieChartLabel implements Serializable{

    @SerializedName("name")
    public String Name;

    @SerializedName("color")
    public String Color;

    @SerializedName("initial_value")
    public float InitialValue;

    @SerializedName("current_value")
    public float CurrentValue;

    public PieChartLabel(String name, String color, float initialValue, float currentValue) {
        Name = name;
        Color = color;
        InitialValue = initialValue;
        CurrentValue = currentValue;
    }
}
