/*
 * Holds one meeting as Gson maps it, between a user and a guest user, with a numeric status, a
 * location, and its date and times kept as strings.
 */
package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reuniao implements Serializable {
    @SerializedName("id")   public int Id;
    @SerializedName("status") public int Status;
    @SerializedName("title") public String Title;
    @SerializedName("description") public String Description;
    @SerializedName("user") public Usuario User;
    @SerializedName("user_guest") public Usuario UserGuest;
    /**
     * Boolean, so it is null when the key is absent; unboxing it then throws.
     */
    @SerializedName("owner") public Boolean Owner;
    @SerializedName("locale") public String Locale;
    @SerializedName("date") public String Date;
    @SerializedName("start_time") public String StartTime;
    @SerializedName("end_time") public String EndTime;
}
