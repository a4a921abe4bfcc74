package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Kind of entrance a front desk registers; Serializable so it travels as an extra.
 */
public class EntranceType implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;
}
