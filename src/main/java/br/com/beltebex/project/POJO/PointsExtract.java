/*
 * One line of a points statement: id, description, date, hour, point amount, type and extra info.
 * Only the id and points are numeric.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointsExtract implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("description")
    public String Description;

    @SerializedName("date")
    public String Date;

    @SerializedName("hour")
    public String Hours;

    @SerializedName("points")
    public int points;

    @SerializedName("type")
    public String Type;

    @SerializedName("info")
    public String Info;
}
