/*
 * Holds one ticket as Gson maps it: its code, the ticket's and owner's points, the owner as a
 * Usuario, and a download URL.
 */
package br.com.beltebex.project.Classes;

import com.google.gson.annotations.SerializedName;

public class Ticket {
    @SerializedName("id")           public int Id;
    @SerializedName("code")           public String Code;
    @SerializedName("points")           public int Points;
    @SerializedName("owner_points")           public int OwnerPoints;
    @SerializedName("owner")      public Usuario Owner;
    @SerializedName("download_url")       public String DowloadUrl;
}
