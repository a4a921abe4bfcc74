/*
 * Holds one comment on a post as Gson maps it from the key on each field, with its author nested
 * as a Usuario and its creation time kept as a raw string.
 */
package br.com.beltebex.project.Classes;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonRootName(value = "comment")
public class Comentario implements Serializable {

    @SerializedName("id")           public int Id;
    @SerializedName("post_id")      public int PostId;
    @SerializedName("user")         public Usuario Usuario;
    @SerializedName("message")         public String Mensagem;
    @SerializedName("image")         public String Image;
    @SerializedName("created_at")         public String Data;
}
