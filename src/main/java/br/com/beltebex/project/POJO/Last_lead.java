/*
 * Gson-bound entry with code, date, description, hour and rate, all as strings, plus the User
 * nested under "user".
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

public class Last_lead {

    @SerializedName("code")
    public String Code;

    @SerializedName("date")
    public String Date;

    @SerializedName("description")
    public String Description;

    @SerializedName("hour")
    public String Hour;

    @SerializedName("rate")
    public String Rate;

    @SerializedName("user")
    public User User;
}
