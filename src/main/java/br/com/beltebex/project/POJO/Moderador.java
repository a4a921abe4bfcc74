/*
 * Record bound by Gson that holds a name, id, event name and token, all as strings. The
 * constructor fills all four, and each one has a getter and a setter.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Moderador implements Serializable {

    @SerializedName( "user_name")
    public String Nome;

    /**
     * The id arrives under "users_id" and stays a string, not a number.
     */
    @SerializedName( "users_id")
    public String Id;

    @SerializedName( "event_name")
    public String Evento;

    /**
     * The setters write the same public fields that Gson fills, so direct field access and the
     * accessors share one value.
     */
    @SerializedName( "user_token")
    public String Token;

    public Moderador(String nome, String id, String evento, String token) {
        this.Nome = nome;
        this.Id = id;
        this.Evento = evento;
        this.Token = token;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getEvento() {
        return Evento;
    }

    public void setEvento(String evento) {
        Evento = evento;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
