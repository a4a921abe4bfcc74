package br.com.beltebex.project.POJO;

import android.content.Context;

import br.com.beltebex.project.Classes.Ranking;
import br.com.beltebex.project.Classes.Usuario;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of sign-in, sign-up and Facebook sign-in: the user's email and name (from Usuario) with
 * the token that authenticates later calls. Also keeps the signed-in Usuario cached on the device.
 */
public class Authentication extends Usuario {

    /**
     * The sign-in in use, or null when nobody is signed in (set by UsuarioUtils and
     * ServiceGenerator.LoadTokenCache).
     */
    public static Authentication TokenAuthenticated;

    private static final String PREFS = "Authentication";
    private static final String KEY_USUARIO = "usuario";

    @SerializedName("authentication_token")  public String Token;
    @SerializedName("photo_url")             public String Photo;
    @SerializedName("registration_complete") public boolean CadastroCompleto;

    public Authentication() {
        super(null, null);
    }

    /**
     * The cached signed-in user, or null if none was stored.
     */
    public static Authentication getAuthenticated(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USUARIO, null);
        return json != null ? new Gson().fromJson(json, Authentication.class) : null;
    }

    /**
     * Replaces the cached signed-in user; null clears it.
     */
    public static void setAuthenticated(Context context, Usuario usuario) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USUARIO, usuario != null ? new Gson().toJson(usuario) : null)
                .apply();
    }

    /**
     * Copies the points and position of the user's ranking into the cached user.
     */
    public static void SetPoints(Context context, Ranking ranking) {
        Authentication usuario = getAuthenticated(context);
        if (usuario != null && ranking != null) {
            usuario.Pontos = ranking.Pontos;
            usuario.Ranking = ranking.Colocacao;
            setAuthenticated(context, usuario);
        }
    }
}
