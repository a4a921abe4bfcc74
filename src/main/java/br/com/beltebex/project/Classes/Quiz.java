package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Quiz with its questions; Pontos are the points for each correct answer.
 */
public class Quiz implements Serializable {
    @SerializedName("title")        public String Titulo;
    @SerializedName("answered")     public boolean Respondido;
    @SerializedName("points")       public int Pontos;
    @SerializedName("questions")    public List<QuestaoQuiz> Questoes;
    @SerializedName("sponsor")      public Expositor Patrocinador;
}
