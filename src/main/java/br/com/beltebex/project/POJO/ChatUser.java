/*
 * Sender of a ChatMessage: id, email, name and avatar thumbnail address, bound by Gson to the
 * snake_case JSON keys.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatUser implements Serializable{

    @SerializedName("id")
    public int Id;

    @SerializedName("email")
    public String Email;

    @SerializedName("name")
    public String Name;

    @SerializedName("avatar_thumb")
    public String AvatarThumb;

}
