package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entry of a visitor through an entrance type, wrapped under "user_entrance".
 */
@JsonRootName(value = "user_entrance")
public class UserEntrance implements Serializable {

    @SerializedName("entrance_type_id")
    public int entrance_type_id;

    @SerializedName("user_id")
    public String user_id;
}
