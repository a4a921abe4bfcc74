/*
 * Team with an id and a name, read by Gson or built through the constructor.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Team implements Serializable {

    @SerializedName( "id")
    public int id;

    @SerializedName( "name")
    public String name;

    public Team(int id, String name) {
        this.id = id;
        this.name = name;
    }

}
