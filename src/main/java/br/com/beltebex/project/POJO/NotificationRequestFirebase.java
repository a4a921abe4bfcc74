/*
 * Jackson binds the push payload's body, title and type keys to these fields; unknown keys are
 * ignored rather than raising an error.
 */
package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Contact-request push payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationRequestFirebase {

    @JsonProperty("body")
    public String body;

    @JsonProperty("title")
    public String title;

    @JsonProperty("type")
    public String type;

}
