package br.com.beltebex.project.Utils;

import android.content.Context;

import br.com.beltebex.project.POJO.Authentication;

import com.google.gson.Gson;

/**
 * Keeps the sign-in (token and email) on the device between launches.
 */
public class UsuarioUtils {

    static final String PREFS = "UsuarioUtils";
    static final String KEY_AUTHENTICATION = "authentication";

    /**
     * Stores the sign-in and makes it the one ServiceGenerator.getHeaders sends.
     */
    public static void setUsuarioAutenticado(Context context, Authentication authentication) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_AUTHENTICATION, new Gson().toJson(authentication))
                .apply();
        Authentication.TokenAuthenticated = authentication;
    }

    /**
     * Forgets the sign-in and the cached user.
     */
    public static void Logout(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        Authentication.setAuthenticated(context, null);
        Authentication.TokenAuthenticated = null;
    }
}
