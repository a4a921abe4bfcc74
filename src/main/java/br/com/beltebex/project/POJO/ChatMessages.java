/*
 * Wraps a list of ChatMessage read from the "message" key; Jackson's root name is also "message".
 */
package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@JsonRootName(value = "message")
public class ChatMessages implements Serializable{

    @SerializedName("message")
    public List<ChatMessage> Messages;

}
