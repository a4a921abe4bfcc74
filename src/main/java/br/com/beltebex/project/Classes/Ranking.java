package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ranking row: the user, their points and their position.
 */
public class Ranking implements Serializable {
    @SerializedName("user_id")      public int UserId;
    @SerializedName("name")         public String Nome;
    @SerializedName("avatar")       public String Avatar;
    @SerializedName("points")       public int Pontos;
    @SerializedName("rank")         public int Colocacao;
}
