/*
 * Ranking row: whether this is the user's team, plus its name, points and hex color. Jackson
 * ignores unknown keys.
 */
package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankTeam implements Serializable {

    @SerializedName("user_team")
    public boolean Dono;

    @SerializedName("team_name")
    public String Titulo;

    @SerializedName("points")
    public int Pontos;

    @SerializedName("color_team_hex")
    public String Cor;

}
