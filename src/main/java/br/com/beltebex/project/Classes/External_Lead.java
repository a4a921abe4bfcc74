/*
 * Holds one lead record as Gson maps it, keeping its user as an untyped JsonObject.
 */
package br.com.beltebex.project.Classes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class External_Lead {
    @SerializedName("id") public int Id;
    @SerializedName("date") public String Date;
    @SerializedName("hour") public String Hour;
    @SerializedName("code") public String Code;
    @SerializedName("rate") public int Rate;
    @SerializedName("description") public String Description;
    /**
     * Starts empty, so a response without a user key leaves it non-null.
     */
    @SerializedName("user") public JsonObject User = new JsonObject();
}
