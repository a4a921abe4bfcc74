/*
 * Named, colored item from the API. checked has no JSON key and starts false, so only the app sets
 * it.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Local implements Serializable {

    @SerializedName( "id")
    public int id;

    @SerializedName( "name")
    public String name;

    public boolean checked = false;

    @SerializedName( "color")
    public String hexColor;

}
