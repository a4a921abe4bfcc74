package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Inbox notification; id is the target of its type (user, post, quiz or info) kept as a string.
 */
public class Notification implements Serializable {

    @SerializedName("type")
    public String type;

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("body")
    public String body;
}
