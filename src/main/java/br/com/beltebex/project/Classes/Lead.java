/*
 * Holds one lead as Gson maps it: the user, its date and time as strings, and points kept as text.
 */
package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lead implements Serializable {
    @SerializedName("id")   public int Id;
    @SerializedName("user") public Usuario User;
    @SerializedName("date") public String Date;
    @SerializedName("time") public String Time;
    @SerializedName("points") public String Points;
}
