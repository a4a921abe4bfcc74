/*
 * Holds one chat room as Gson maps it: its id, a hash token, the guest user and the most recent
 * message, each under its field's JSON key.
 */
package br.com.beltebex.project.Classes;

import br.com.beltebex.project.POJO.ChatMessage;
import br.com.beltebex.project.POJO.ChatUser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatRoom implements Serializable {


    @SerializedName("id")
    public int Id;

    @SerializedName("hash_token")
    public String HashToken;

    @SerializedName("guest")
    public ChatUser Guest;

    @SerializedName("last_message")
    public ChatMessage LastMessage;
}
