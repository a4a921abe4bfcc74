/*
 * Name and email pair, used as the nested user in Last_lead.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

public class User {


    @SerializedName("name")
    public String Name;

    @SerializedName("email")
    public String Email;
}
