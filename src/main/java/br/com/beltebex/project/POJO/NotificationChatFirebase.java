/*
 * Chat notification payload read by Jackson. All fields are strings, and unknown keys are ignored,
 * so extra keys don't fail parsing.
 */
package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationChatFirebase {

    public String chat_name;
    public String token;
    public String photo;
    public String mesage;
    public String type;
    public String id;
    public String chat_token;
    public String name;

}
