/*
 * Image record with an id and a URL, bound by Gson to "id" and "url".
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Images implements Serializable{

    @SerializedName("id")
    public  int Id;

    @SerializedName("url")
    public  String Url;

}
