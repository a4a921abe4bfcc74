package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Whether the authenticated user has completed the profile.
 */
public class RegistrationComplete implements Serializable {

    @SerializedName("registration_complete")
    public boolean CadastroCompleto;
}
