package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Contact request (match); Id is the match id, Solicitante the other user.
 */
public class Solicitacao implements Serializable {
    @SerializedName("id")           public int Id;
    @SerializedName("user")         public Usuario Solicitante;
}
