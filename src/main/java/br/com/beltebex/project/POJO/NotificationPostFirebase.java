/*
 * Post notification payload read by Jackson: post_id maps to id, alongside body, title and type.
 * Unknown keys are ignored.
 */
package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationPostFirebase {

    @JsonProperty("post_id")
    public String id;

    @JsonProperty("body")
    public String body;

    @JsonProperty("title")
    public String title;

    @JsonProperty("type")
    public String type;

}
