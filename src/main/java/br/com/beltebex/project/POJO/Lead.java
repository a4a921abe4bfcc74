/*
 * Holds a single string read from the "hash_token" key.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lead implements Serializable {

    @SerializedName("hash_token")
    public String hash_token;
}
