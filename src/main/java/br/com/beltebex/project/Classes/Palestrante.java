/*
 * Gson maps the speaker's JSON keys onto these fields through @SerializedName. Being Serializable
 * lets the object be passed between screens.
 */
package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Speaker profile; Serializable so it travels as the "palestrante" extra.
 */
public class Palestrante implements Serializable {
    @SerializedName("id")           public int Id;
    @SerializedName("name")         public String Nome;
    @SerializedName("avatar")       public String Avatar;
    /**
     * Cargo and Empresa may be missing; PalestranteAdapter treats null as empty text.
     */
    @SerializedName("role")         public String Cargo;
    @SerializedName("company")      public String Empresa;
    @SerializedName("curriculum")   public String Curriculo;
}
