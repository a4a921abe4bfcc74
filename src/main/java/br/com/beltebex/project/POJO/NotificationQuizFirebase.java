package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Quiz push payload; also carries the id of a qrcode_info push.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationQuizFirebase {

    @JsonProperty("quiz_id")
    public String id;

    @JsonProperty("body")
    public String body;

    @JsonProperty("title")
    public String title;

    @JsonProperty("type")
    public String type;

}
