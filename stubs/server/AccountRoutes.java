/*
 * Stand-in server (not the event's real backend): sign-in area endpoints (Usuario_API sign-in,
 * sign-up, password reset, Facebook token, own profile, states/cities/attributes; Evento_API
 * app_registers, menu and moderator; Ranking_API own ranking). JSON keys are the @SerializedName
 * names of the app's Usuario, Authentication, Team, menu_item, Ranking and Moderador.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import server.Router.ApiError;
import server.Router.Reply;
import server.Router.Request;

final class AccountRoutes {

    /** Usuario's @JsonRootName. */
    static final String USER = "user";

    /** Usuario fields a profile save may change; the rest (id, email, points, ...) stay the server's. */
    private static final List<String> EDITABLE = Arrays.asList("firebase_uid", "name", "cellphone", "company",
            "city", "state", "cpf", "role", "site", "my_description", "sex", "birt", "attribute_1", "attribute_2",
            "attribute_3", "country", "team_name");

    private AccountRoutes() {
    }

    static void register(Router r, final Store store) {

        r.open("GET", "/users/app_registers", req -> {
            JsonObject event = event(store, req.queryInt("event", 0));
            JsonObject out = new JsonObject();
            out.add("allow_to_register", event.get("allow_to_register"));
            return out;
        });

        r.open("POST", "/users/accounts/sign_in.json", req -> {
            String login = req.string("email");
            String password = req.string("password");
            JsonObject user = login == null ? null : store.userByEmail(withoutEvent(store, login));
            if (user == null || password == null || !password.equals(user.get("password").getAsString()))
                throw new ApiError(401, "E-mail ou senha inválidos.");
            return authentication(store, user);
        }).root(USER);

        r.open("POST", "/users/accounts.json", req -> {
            List<String> errors = new ArrayList<>();
            if (!event(store, req.body.has("event_id") ? req.body.get("event_id").getAsInt() : 1)
                    .get("allow_to_register").getAsBoolean())
                throw new ApiError(422, "As inscrições pelo aplicativo estão encerradas.");
            String email = blank(req.string("email")) ? null : withoutEvent(store, req.string("email")).trim();
            if (blank(req.string("name")))
                errors.add("Informe seu nome.");
            if (email == null)
                errors.add("Informe seu e-mail.");
            else if (store.userByEmail(email) != null)
                errors.add("Este e-mail já está cadastrado.");
            if (blank(req.string("password")))
                errors.add("Informe uma senha.");
            if (!errors.isEmpty())
                throw new ApiError(422, errors);

            JsonObject user = new JsonObject();
            user.addProperty("id", store.nextId("users"));
            user.addProperty("event_id", store.event().get("id").getAsInt());
            user.addProperty("email", email);
            user.addProperty("password", req.string("password"));
            user.addProperty("name", req.string("name").trim());
            user.addProperty("registration_complete", false);
            user.addProperty("hash_token", UUID.randomUUID().toString());
            user.addProperty("points", 0);
            store.list("users").add(user);
            return new Reply(201, Router.wrap(USER, authentication(store, user)));
        }).root(USER);

        r.open("POST", "/users/passwords/forgot", req -> {
            if (blank(req.string("email")))
                throw new ApiError(422, "Informe seu e-mail.");
            JsonObject user = store.userByEmail(withoutEvent(store, req.string("email")));
            if (user == null)
                throw new ApiError(404, "Não encontramos uma conta com este e-mail.");
            // No e-mail is sent: the reset token is only stored on the user, although the reply
            // text says the instructions were sent.
            user.addProperty("reset_password_token", UUID.randomUUID().toString());
            JsonObject out = new JsonObject();
            out.addProperty("message", "Enviamos para " + user.get("email").getAsString()
                    + " as instruções para criar uma nova senha.");
            return out;
        });

        r.open("GET", "/users/accounts/external_token_authentication.json", req -> {
            JsonObject user = store.userByFacebookToken(req.query("token"));
            if (user == null || user.get("event_id").getAsInt() != req.queryInt("event_id", 0))
                throw new ApiError(401, "Não foi possível entrar com o Facebook.");
            return authentication(store, user);
        }).root(USER);

        r.on("GET", "/users/profiles/0.json", req -> store.publicUser(req.user)).root(USER);

        r.on("PUT", "/users/profiles/0.json", req -> {
            for (String key : EDITABLE)
                if (req.body.has(key) && !req.body.get(key).isJsonNull())
                    req.user.add(key, req.body.get(key));
            if (!blank(req.string("password")))
                req.user.addProperty("password", req.string("password"));
            String avatar = req.string("avatar");
            if (!blank(avatar)) {
                if (!avatar.startsWith("http"))
                    avatar = store.saveUpload(req.baseUrl(), "avatar_" + req.user.get("id").getAsInt(), image(avatar));
                req.user.addProperty("avatar", avatar);
                req.user.addProperty("avatar_thumb", avatar);
            }
            // The profile form always carries the name; a save of it completes the registration.
            if (!blank(req.string("name")))
                req.user.addProperty("registration_complete", true);
            return store.publicUser(req.user);
        }).root(USER);

        r.on("GET", "/users/states.json", req -> store.list("states"));

        r.on("GET", "/users/cities.json", req -> {
            JsonObject cities = store.map("cities");
            String state = req.query("state");
            return state != null && cities.has(state) ? cities.get(state) : new JsonArray();
        });

        r.on("GET", "/users/attributes/{n}", req -> {
            JsonObject attributes = store.map("attributes");
            String n = req.params.get("n");
            String dependency = req.query("dependency");
            JsonArray out = new JsonArray();
            if (attributes.has(n))
                for (JsonElement e : attributes.getAsJsonArray(n)) {
                    JsonElement parent = e.getAsJsonObject().get("dependency");
                    if (dependency == null || (parent != null && parent.getAsString().equals(dependency)))
                        out.add(e);
                }
            return out;
        });

        r.on("GET", "/users/menu_configs.json", req -> store.list("menu"));

        r.on("GET", "/users/rankings/0.json", req -> {
            JsonObject out = new JsonObject();
            out.add("user_id", req.user.get("id"));
            out.add("name", req.user.get("name"));
            out.add("avatar", req.user.get("avatar"));
            out.addProperty("points", Store.points(req.user));
            out.addProperty("rank", store.rankOf(req.user));
            return out;
        });

        r.on("GET", "/users/moderator.json", req -> {
            JsonObject moderator = store.find("users", "moderator", true);
            if (moderator == null)
                throw new ApiError(404, "Nenhum moderador disponível no momento.");
            JsonObject out = new JsonObject();
            out.add("user_name", moderator.get("name"));
            out.addProperty("users_id", moderator.get("id").getAsString());
            out.add("event_name", store.event().get("name"));
            out.add("user_token", moderator.get("hash_token"));
            return out;
        });
    }

    /**
     * What sign-in, sign-up and Facebook sign-in answer (the app's Authentication): the user's id,
     * email and name with a fresh token, the photo and whether the profile is complete.
     */
    static JsonObject authentication(Store store, JsonObject user) {
        JsonObject out = new JsonObject();
        out.add("id", user.get("id"));
        out.add("event_id", user.get("event_id"));
        out.add("email", user.get("email"));
        out.add("name", user.get("name"));
        out.add("photo_url", user.get("avatar"));
        out.addProperty("registration_complete", user.has("registration_complete")
                && user.get("registration_complete").getAsBoolean());
        out.addProperty("authentication_token", store.newToken(user));
        return out;
    }

    /** The event by id; 404 for any other. */
    private static JsonObject event(Store store, int id) {
        if (store.event().get("id").getAsInt() != id)
            throw new ApiError(404, "Evento não encontrado.");
        return store.event();
    }

    /** The login without the event prefix the app puts before it ("1#ana@..."), checked against the event. */
    private static String withoutEvent(Store store, String login) {
        int hash = login.indexOf('#');
        if (hash < 0)
            return login;
        if (!login.substring(0, hash).equals(store.event().get("id").getAsString()))
            throw new ApiError(401, "Esta conta não pertence a este evento.");
        return login.substring(hash + 1);
    }

    private static byte[] image(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new ApiError(422, "Imagem inválida.");
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
