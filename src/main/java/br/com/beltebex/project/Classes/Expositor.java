/*
 * Holds one exhibitor profile as Gson maps it: contact details, descriptions, logo and three
 * product images, social links, a moderator, a favorite flag and a list of Tag objects.
 */
package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Expositor implements Serializable {
    @SerializedName("id")                public int Id;
    @SerializedName("name")              public String Nome;
    @SerializedName("email")             public String Email;
    @SerializedName("description")       public String Descricao;
    @SerializedName("mini_description")  public String BreveDescricao;
    @SerializedName("phone")             public String Telefone;
    @SerializedName("site")              public String Site;
    @SerializedName("photo")             public String Logo;
    @SerializedName("image_first")       public String ImagemProduto1;
    @SerializedName("image_second")      public String ImagemProduto2;
    @SerializedName("image_third")       public String ImagemProduto3;
    @SerializedName("instagram")         public String Instagram;
    @SerializedName("linkedin")          public String Linkedin;
    @SerializedName("twitter")           public String Twitter;
    @SerializedName("photo_thumb")       public String LogoThumb;
    @SerializedName("facebook")       public String Facebook;
    /**
     * A Boolean, not boolean, so it stays null when the JSON has no favorite key or sends null;
     * unboxing it then throws NullPointerException.
     */
    @SerializedName("favorite")       public Boolean favorite;
    /**
     * Kept as a String; Gson reads a JSON number into a String field as its text.
     */
    @SerializedName("moderador_id")       public String ModeradorId;
    @SerializedName("moderador_name")       public String ModeradorNome;
    @SerializedName("tags")        public List<Tag> tags;
}
