/*
 * Gson-bound body carrying only a guest id under "guest_id".
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Chat implements Serializable{

    @SerializedName("guest_id")
    public int GuestId;

}
