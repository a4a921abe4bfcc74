/*
 * Gson-bound record with an id, creation time, user and post ids, and a user name and photo.
 * Jackson wraps it under the root "like".
 */
package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonRootName(value = "like")
public class Curtida implements Serializable {

    @SerializedName("id")
    public int  CurtidaId;

    @SerializedName("created_at")
    public String  Data;

    @SerializedName("user_id")
    public int  UserId;

    @SerializedName("post_id")
    public int  PostId;

    @SerializedName("user_name")
    public String  Nome;

    @SerializedName("user_photo")
    public String  Photo;

}
