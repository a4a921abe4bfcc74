/*
 * Question text tied to a schedule id, which Jackson wraps under the root "schedule_question".
 */
package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonRootName(value = "schedule_question")
public class ScheduleQuestion implements Serializable{

    @SerializedName("message")
    public String Message;

    @SerializedName("schedule_id")
    public int ScheduleId;

}
