package br.com.beltebex.project.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Team;
import br.com.beltebex.project.R;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit clients of the app (Gson) and the headers that authenticate each call.
 */
public class ServiceGenerator {

    /**
     * Set by the splash screen; the base URL setting is read through it.
     */
    public static Context context;

    public static final Team male = new Team(1, "Masculino");
    public static final Team female = new Team(2, "Feminino");

    /**
     * Same value as the base_url setting, used while no context is set.
     */
    private static final String DEFAULT_BASE_URL = "http://localhost:3000/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private static final Gson gson = new Gson();
    private static final OkHttpClient client = new OkHttpClient();

    public static Retrofit retrofit() {
        return retrofit(null);
    }

    /**
     * Bodies of the given model class are sent wrapped in its @JsonRootName key, e.g.
     * {"user": {...}} for Usuario, and answers wrapped in that key are unwrapped.
     */
    public static Retrofit retrofit(Class<?> root) {
        String baseUrl = context != null ? context.getString(R.string.base_url) : DEFAULT_BASE_URL;
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new RootGsonConverterFactory(root))
                .build();
    }

    /**
     * The signed-in user's email and token, as the server expects them on every call.
     */
    public static Map<String, String> getHeaders(Context context) {
        if (Authentication.TokenAuthenticated == null && context != null)
            LoadTokenCache(context);

        Map<String, String> headers = new HashMap<>();
        Authentication auth = Authentication.TokenAuthenticated;
        if (auth != null) {
            if (auth.Email != null) headers.put("X-User-Email", auth.Email);
            if (auth.Token != null) headers.put("X-User-Token", auth.Token);
        }
        return headers;
    }

    /**
     * Restores the stored sign-in (UsuarioUtils) into Authentication.TokenAuthenticated; it stays
     * null when nobody is signed in.
     */
    public static void LoadTokenCache(Context context) {
        String json = context.getSharedPreferences(UsuarioUtils.PREFS, Context.MODE_PRIVATE)
                .getString(UsuarioUtils.KEY_AUTHENTICATION, null);
        Authentication.TokenAuthenticated = json != null ? gson.fromJson(json, Authentication.class) : null;
    }

    /**
     * Links typed without a scheme ("facebook.com/page") get "http://" so they open in a browser.
     */
    public static String getUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://"))
            return url;
        return "http://" + url;
    }

    public static void hideKeyboardFrom(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The @JsonRootName of the class or of its nearest annotated superclass, or null.
     */
    private static String rootName(Class<?> clazz) {
        for (Class<?> k = clazz; k != null; k = k.getSuperclass()) {
            JsonRootName name = k.getAnnotation(JsonRootName.class);
            if (name != null && !name.value().isEmpty())
                return name.value();
        }
        return null;
    }

    /**
     * Gson converter that adds and removes the root key. A request body is wrapped when its
     * declared type is the root class (or a subclass); an answer is unwrapped when it is an object
     * whose only member is the root key of that class or of the expected type.
     */
    private static class RootGsonConverterFactory extends Converter.Factory {
        private final Class<?> rootClass;
        private final String root;

        RootGsonConverterFactory(Class<?> rootClass) {
            this.rootClass = rootClass;
            this.root = rootClass != null ? rootName(rootClass) : null;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            final String typeRoot = rootName(TypeToken.get(type).getRawType());
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    try {
                        JsonElement json = new JsonParser().parse(value.charStream());
                        if (json.isJsonObject() && json.getAsJsonObject().size() == 1) {
                            JsonObject object = json.getAsJsonObject();
                            if (root != null && object.has(root))
                                json = object.get(root);
                            else if (typeRoot != null && object.has(typeRoot))
                                json = object.get(typeRoot);
                        }
                        return adapter.fromJsonTree(json);
                    } finally {
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(final Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            final boolean wrap = root != null && rootClass.isAssignableFrom(TypeToken.get(type).getRawType());
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    JsonElement json = gson.toJsonTree(value, type);
                    if (wrap) {
                        JsonObject wrapped = new JsonObject();
                        wrapped.add(root, json);
                        json = wrapped;
                    }
                    return RequestBody.create(JSON, gson.toJson(json));
                }
            };
        }
    }
}
