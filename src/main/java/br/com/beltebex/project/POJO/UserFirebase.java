package br.com.beltebex.project.POJO;

import br.com.beltebex.project.Classes.Usuario;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Credentials node written to the realtime database under 1/users/<id>/credentials; token is the
 * device's messaging token, the key LoginActivity also writes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserFirebase {

    public int id;
    public String name;
    public String photo;
    public String token;

    public static UserFirebase Create(Usuario usuario, String token) {
        UserFirebase userFirebase = new UserFirebase();
        userFirebase.id = usuario.Id;
        userFirebase.name = usuario.Nome;
        userFirebase.photo = usuario.AvatarThumb;
        userFirebase.token = token;
        return userFirebase;
    }
}
