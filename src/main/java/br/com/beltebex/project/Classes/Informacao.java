package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Information page opened from a QR code or a notification; Link and Imagem are optional.
 */
public class Informacao implements Serializable {
    @SerializedName("title")        public String Titulo;
    @SerializedName("message")      public String Mensagem;
    @SerializedName("link")         public String Link;
    @SerializedName("image")        public String Imagem;
}
