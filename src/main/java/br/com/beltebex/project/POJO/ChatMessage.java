/*
 * One chat message as Gson reads it: an id, plus date, text and creation time as strings, and the
 * sending ChatUser nested under "user".
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatMessage implements Serializable{

    @SerializedName("id")
    public int Id;

    @SerializedName("date")
    public String Date;

    @SerializedName("message")
    public String Message;

    @SerializedName("created_at")
    public String CreatedAt;

    @SerializedName("user")
    public ChatUser User;

}
