package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer choice of a quiz question; Correta marks the right one.
 */
public class RespostaQuiz implements Serializable {
    @SerializedName("id")           public int Id;
    @SerializedName("sentence")     public String Sentenca;
    @SerializedName("correct")      public boolean Correta;
}
