/*
 * Stand-in server (not the event's real backend): the in-memory data, seeded from one JSON file
 * of an event. Collections stay plain Gson trees under the seed's top-level keys.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** Keys of a stored user that never leave the server. */
    private static final List<String> PRIVATE_USER_KEYS = Arrays.asList("password", "tokens", "facebook_tokens",
            "reset_password_token");

    private final JsonObject data;
    /** Uploaded images (avatars, ...) by file name, served at /uploads/{name}. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    public Store(String seedPath) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    public JsonObject event() {
        return data.getAsJsonObject("event");
    }

    /** A top-level list of the seed; created empty when the seed has none. */
    public JsonArray list(String name) {
        if (!data.has(name))
            data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** A top-level object of the seed (e.g. lists keyed by a parent id); created empty when absent. */
    public JsonObject map(String name) {
        if (!data.has(name))
            data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    public JsonObject find(String list, String key, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value)))
                return o;
        }
        return null;
    }

    public int nextId(String list) {
        int max = 0;
        for (JsonElement e : list(list))
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** Keeps an uploaded image and returns the address it is served at. */
    public String saveUpload(String baseUrl, String prefix, byte[] bytes) {
        String name = prefix + "_" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, bytes);
        return baseUrl + "uploads/" + name;
    }

    public byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---- users ----

    public JsonObject userByEmail(String email) {
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("email").getAsString().equalsIgnoreCase(email.trim()))
                return u;
        }
        return null;
    }

    public JsonObject userById(int id) {
        return find("users", "id", id);
    }

    /** The user whose email and one of whose tokens match, or null. */
    public JsonObject userByCredentials(String email, String token) {
        JsonObject u = email == null || token == null ? null : userByEmail(email);
        return u != null && contains(u.getAsJsonArray("tokens"), token) ? u : null;
    }

    public JsonObject userByFacebookToken(String token) {
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (contains(u.getAsJsonArray("facebook_tokens"), token))
                return u;
        }
        return null;
    }

    /** Issues a new session token for the user; earlier ones stay valid (other devices). */
    public String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        if (!user.has("tokens"))
            user.add("tokens", new JsonArray());
        user.getAsJsonArray("tokens").add(token);
        return token;
    }

    /** Position of the user in the event's ranking: 1 + the number of users with more points. */
    public int rankOf(JsonObject user) {
        int points = points(user), rank = 1;
        for (JsonElement e : list("users"))
            if (points(e.getAsJsonObject()) > points)
                rank++;
        return rank;
    }

    public static int points(JsonObject user) {
        return user.has("points") ? user.get("points").getAsInt() : 0;
    }

    /** The user as the app's Usuario reads it: secrets left out, points and rank current. */
    public JsonObject publicUser(JsonObject user) {
        JsonObject out = user.deepCopy();
        for (String key : PRIVATE_USER_KEYS)
            out.remove(key);
        out.addProperty("points", points(user));
        out.addProperty("rank", rankOf(user));
        return out;
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null && value != null)
            for (JsonElement e : array)
                if (e.getAsString().equals(value))
                    return true;
        return false;
    }
}
