package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One quiz question and its answer choices.
 */
public class QuestaoQuiz implements Serializable {
    @SerializedName("title")        public String Titulo;
    @SerializedName("choices")      public List<RespostaQuiz> Respostas;
}
