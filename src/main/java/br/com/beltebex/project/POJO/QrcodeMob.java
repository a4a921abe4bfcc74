/*
 * Holds the string read from the "qrcode" key.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QrcodeMob implements Serializable {

    @SerializedName("qrcode")
    public String data;
}
