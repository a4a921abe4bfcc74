/*
 * Gson-bound item with an id, a name, a logo address and a float variation.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pool implements Serializable{

    @SerializedName("id")
    public int Id;

    @SerializedName("name")
    public String Name;

    @SerializedName("logo")
    public String Logo;

    @SerializedName("variation")
    public float Variation;
}
