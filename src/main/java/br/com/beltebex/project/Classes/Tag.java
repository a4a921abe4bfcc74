/*
 * Holds one named, colored tag and whether it is checked.
 */
package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tag implements Serializable {


    @SerializedName("name")  public String name;
    @SerializedName("id")     public int id;
    @SerializedName("color")  public String hexColor;


    /**
     * Has no annotation, so Gson uses the key checked; it starts false.
     */
    public boolean checked = false;

}
