/*
 * Gson reads and writes the timeline post through the @SerializedName keys. @JsonRootName names
 * the wrapper "post" for Jackson when root wrapping is enabled. The nested Usuario and
 * FeedCategory values travel with it, and being Serializable lets it be passed between screens.
 */
package br.com.beltebex.project.Classes;

import br.com.beltebex.project.POJO.FeedCategory;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Timeline post; Photo holds the image address when read and the Base64 image when posted.
 */
@JsonRootName(value = "post")
public class Publicacao implements Serializable {
    @SerializedName("id")               public int Id;
    @SerializedName("message")          public String Mensagem;
    @SerializedName("photo")            public String Photo;
    @SerializedName("video")            public String Video;
    @SerializedName("created_at")       public String Data;
    /**
     * The counts and flags are primitives, so a key missing from the JSON leaves them at 0 or
     * false.
     */
    @SerializedName("likes_count")      public int Curtidas;
    @SerializedName("comments_count")   public int Comentarios;
    @SerializedName("liked")            public boolean Curtiu;
    @SerializedName("owner")            public boolean DonoPost;
    @SerializedName("user")             public Usuario Usuario;
    @SerializedName("timeline_category")        public FeedCategory TimelineCategory;
    /**
     * The category appears twice: as the numeric id here and as the nested TimelineCategory object
     * above.
     */
    @SerializedName("timeline_categories_id")   public int TimelineCategoriesId;
}
