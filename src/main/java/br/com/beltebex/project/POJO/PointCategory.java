/*
 * Points category with an id, a label and a type string, bound by Gson.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointCategory implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("label")
    public String Label;

    @SerializedName("type")
    public String Type;
}
