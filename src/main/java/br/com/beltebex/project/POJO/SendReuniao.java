/*
 * Request body with a guest user id, title, description, locale, start and end times, and date.
 * Every field except the id is a string.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

public class SendReuniao {

    @SerializedName("user_guest_id")
    public int UserId;

    @SerializedName("title")
    public String Title;

    @SerializedName("description")
    public String Description;

    @SerializedName("locale")
    public String Locale;

    @SerializedName("start_time")
    public String StartTime;

    @SerializedName("end_time")
    public String EndTime;

    @SerializedName("date")
    public String Date;

}
