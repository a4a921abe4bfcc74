package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the event lets new users sign up in the app.
 */
public class allow_register {

    @SerializedName("allow_to_register")
    public boolean allow_to_register;
}
