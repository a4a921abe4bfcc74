package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A titled link shown in the poll and extra-menu lists.
 */
public class Poll implements Serializable {
    @SerializedName("title")        public String Titulo;
    @SerializedName("link")         public String Link;
}
