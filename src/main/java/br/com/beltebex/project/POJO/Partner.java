/*
 * Partner profile from the API: contact details, social links, photos, ordering and tags.
 */
package br.com.beltebex.project.POJO;

import br.com.beltebex.project.Classes.Tag;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Partner {

    @SerializedName("id")
    public int Id;

    @SerializedName("name")
    public String Name;

    @SerializedName("description")
    public String Description;

    @SerializedName("category")
    public String Category;

    @SerializedName("mini_description")
    public String MiniDescription;

    @SerializedName("site")
    public String Site;

    @SerializedName("phone")
    public String Phone;

    @SerializedName("email")
    public String Email;

    @SerializedName("photo")
    public String Photo;

    @SerializedName("photo_thumb")
    public String PhotoThumb;

    @SerializedName("instagram")
    public String Instagram;

    @SerializedName("twitter")
    public String Twitter;

    @SerializedName("linkedin")
    public String Linkedin;

    @SerializedName("facebook")
    public String Facebook;

    /**
     * The image_* keys map to boxed Boolean, not strings, so an absent key leaves null. The
     * "_thump" spelling must match the JSON keys exactly.
     */
    @SerializedName("image_first")
    public Boolean ImageFirst;

    @SerializedName("image_second")
    public Boolean ImageSecond;

    @SerializedName("image_third")
    public Boolean ImageThird;

    @SerializedName("image_first_thump")
    public Boolean ImageFirstThump;

    @SerializedName("image_second_thump")
    public Boolean ImageSecondThump;

    @SerializedName("image_third_thump")
    public Boolean ImageThirdThump;

    /**
     * The ordering value comes from the "ordenacao" key as a string, not a number.
     */
    @SerializedName("ordenacao")
    public String Ordenation;

    /**
     * Favorite is boxed too, and it stays null when the key is absent.
     */
    @SerializedName("favorite")
    public Boolean Favorite;

    /**
     * Tag list nested under "tags"; it stays null when the key is missing.
     */
    @SerializedName("tags")
    public List<Tag> tags;

}
