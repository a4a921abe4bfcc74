/*
 * Holds a user's points summary as Gson maps it: current and total points plus the history list of
 * PointsExtract entries.
 */
package br.com.beltebex.project.Classes;

import br.com.beltebex.project.POJO.PointsExtract;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MyPoints implements Serializable {
    @SerializedName("current_points") public int CurrentPoints;
    @SerializedName("all_points") public int AllPoints;
    @SerializedName("history") public List<br.com.beltebex.project.POJO.PointsExtract> PointsExtracts;

}
