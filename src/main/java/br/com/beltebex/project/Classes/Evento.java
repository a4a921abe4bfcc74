package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The event: its about text and the address of its floor map image.
 */
public class Evento implements Serializable {
    @SerializedName("about")        public String Sobre;
    @SerializedName("map")          public String Mapa;
}
