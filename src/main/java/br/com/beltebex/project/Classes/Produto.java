/*
 * Holds one product as Gson maps it, with its exhibitor nested as a full Expositor, plus tags and
 * a list of images.
 */
package br.com.beltebex.project.Classes;

import br.com.beltebex.project.POJO.Images;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Produto implements Serializable {
    @SerializedName("id") public int Id;
    @SerializedName("name")public String Nome;
    @SerializedName("description")   public String Descricao;
    @SerializedName("main_image")   public String MainImage;
    @SerializedName("partner")   public Expositor expositor;
    /**
     * Boolean, so it is null when the key is absent; unboxing it then throws.
     */
    @SerializedName("favorite")       public Boolean favorite;
    @SerializedName("tags")        public List<Tag> tags;
    @SerializedName("images")   public List<br.com.beltebex.project.POJO.Images> imagens;
}
