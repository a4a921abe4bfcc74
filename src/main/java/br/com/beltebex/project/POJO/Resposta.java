package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer chosen for a quiz question, wrapped under "answer".
 */
@JsonRootName(value = "answer")
public class Resposta implements Serializable {

    @SerializedName("choice_id")
    public String choice_id;
}
