/*
 * Feed category from the API with an id, title, member count and flags. The flags are boxed
 * Boolean, so a key missing from the JSON leaves them null rather than false.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedCategory implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("allow_feed")
    public Boolean AllowFeed;

    @SerializedName("favorite")
    public Boolean Favorite;

    @SerializedName("title")
    public String Title;

    @SerializedName("private")
    public Boolean Private;

    @SerializedName("num_users")
    public int NumUsers;

    @SerializedName("subscribed")
    public Boolean Subscribed;
}
