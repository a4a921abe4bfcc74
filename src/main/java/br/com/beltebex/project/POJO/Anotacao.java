package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's personal note, wrapped under "annotation".
 */
@JsonRootName(value = "annotation")
public class Anotacao implements Serializable {

    @SerializedName("text")
    public String Anotacao;
}
