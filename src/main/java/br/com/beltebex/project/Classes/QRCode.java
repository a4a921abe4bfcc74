package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of reading a points QR code: the points earned and, if any, the exhibitor behind it.
 */
public class QRCode implements Serializable {
    @SerializedName("points")       public int Pontos;
    @SerializedName("exhibitor")    public Expositor Expositor;
}
