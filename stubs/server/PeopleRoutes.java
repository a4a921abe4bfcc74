/*
 * Stand-in server (not the event's real backend): people area endpoints (Usuario_API profiles list
 * and profile by id, Solicitacao_API contact requests, Feed_Category_API members of a category,
 * Chat_API rooms) and the ActionCable "ChatChannel" of a room. JSON keys are the @SerializedName
 * names of the app's Usuario, Solicitacao, ChatRoom, ChatUser and ChatMessage.
 * Stored: "matches" {id, user_id (who asked), matched_user_id, accepted}, "chat_rooms" {id,
 * hash_token, user_ids}, "chat_messages" {id, room, user_id, message, created_at, date}; members
 * are read from the feed's "timeline_subscriptions" {timeline_category_id, user_id}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import server.Router.ApiError;

final class PeopleRoutes {

    static final int PAGE_SIZE = 10;

    private PeopleRoutes() {
    }

    static void register(Router r, final Store store) {

        r.on("GET", "/users/profiles.json", req -> {
            String name = req.query("name") == null ? "" : req.query("name").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u != req.user && str(u, "name").toLowerCase(Locale.ROOT).contains(name))
                    found.add(u);
            }
            JsonArray out = new JsonArray();
            for (JsonObject u : page(found, req.queryInt("page", 1)))
                out.add(person(store, req.user, u));
            return out;
        });

        r.on("GET", "/users/profiles/{id}.json", req -> person(store, req.user, user(store, req.paramInt("id"))))
                .root(AccountRoutes.USER);

        r.on("GET", "/users/timeline_members/{id}", req -> {
            if (store.find("timeline_categories", "id", req.paramInt("id")) == null)
                throw new ApiError(404, "Comunidade não encontrada.");
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement e : store.list("timeline_subscriptions")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("timeline_category_id").getAsInt() == req.paramInt("id") && s.get("user_id").getAsInt() != id(req.user))
                    members.add(user(store, s.get("user_id").getAsInt()));
            }
            JsonArray out = new JsonArray();
            for (JsonObject u : page(members, req.queryInt("page", 1)))
                out.add(person(store, req.user, u));
            return out;
        });

        // ---- contact requests ----

        r.on("POST", "/users/matches.json", req -> {
            JsonObject other = user(store, req.queryInt("matched_user_id", 0));
            if (other == req.user)
                throw new ApiError(422, "Você não pode enviar uma solicitação para si mesmo.");
            JsonObject match = matchBetween(store, id(req.user), id(other));
            if (match != null)
                throw new ApiError(422, match.get("accepted").getAsBoolean()
                        ? "Vocês já são contatos." : "Já existe uma solicitação entre vocês.");
            match = new JsonObject();
            match.addProperty("id", store.nextId("matches"));
            match.addProperty("user_id", id(req.user));
            match.addProperty("matched_user_id", id(other));
            match.addProperty("accepted", false);
            store.list("matches").add(match);
            return solicitacao(store, match, other);
        });

        r.on("GET", "/users/matches.json", req -> {
            boolean accepted = "true".equals(req.query("accepted"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("matches")) {
                JsonObject m = e.getAsJsonObject();
                boolean mine = accepted ? isParty(m, id(req.user)) : m.get("matched_user_id").getAsInt() == id(req.user);
                if (mine && m.get("accepted").getAsBoolean() == accepted)
                    found.add(m);
            }
            JsonArray out = new JsonArray();
            for (JsonObject m : page(found, req.queryInt("page", 1)))
                out.add(solicitacao(store, m, user(store, otherOf(m, id(req.user)))));
            return out;
        });

        r.on("PUT", "/users/matches/{id}/accept.json", req -> {
            JsonObject match = store.find("matches", "id", req.paramInt("id"));
            if (match == null || match.get("matched_user_id").getAsInt() != id(req.user))
                throw new ApiError(404, "Solicitação não encontrada.");
            match.addProperty("accepted", true);
            return solicitacao(store, match, user(store, match.get("user_id").getAsInt()));
        });

        // Cancels a request, declines it or removes a contact: either of the two may.
        r.on("DELETE", "/users/matches/{id}.json", req -> {
            JsonObject match = store.find("matches", "id", req.paramInt("id"));
            if (match == null || !isParty(match, id(req.user)))
                throw new ApiError(404, "Solicitação não encontrada.");
            store.list("matches").remove(match);
            return solicitacao(store, match, user(store, otherOf(match, id(req.user))));
        });

        // ---- chat rooms ----

        r.on("POST", "/users/chat", req -> {
            JsonObject guest = user(store, req.body.has("guest_id") ? req.body.get("guest_id").getAsInt() : 0);
            if (guest == req.user)
                throw new ApiError(422, "Escolha outra pessoa para conversar.");
            JsonObject room = null;
            for (JsonElement e : store.list("chat_rooms"))
                if (inRoom(e.getAsJsonObject(), id(req.user)) && inRoom(e.getAsJsonObject(), id(guest)))
                    room = e.getAsJsonObject();
            if (room == null) {
                room = new JsonObject();
                room.addProperty("id", store.nextId("chat_rooms"));
                room.addProperty("hash_token", UUID.randomUUID().toString());
                JsonArray ids = new JsonArray();
                ids.add(id(req.user));
                ids.add(id(guest));
                room.add("user_ids", ids);
                store.list("chat_rooms").add(room);
            }
            return chatRoom(store, room, id(req.user));
        });

        // The rooms with the latest message first.
        r.on("GET", "/users/chat", req -> {
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonElement e : store.list("chat_rooms"))
                if (inRoom(e.getAsJsonObject(), id(req.user)))
                    rooms.add(e.getAsJsonObject());
            rooms.sort((a, b) -> Integer.compare(lastMessageId(store, b), lastMessageId(store, a)));
            JsonArray out = new JsonArray();
            for (JsonObject room : page(rooms, req.queryInt("page", 1)))
                out.add(chatRoom(store, room, id(req.user)));
            return out;
        });
    }

    /**
     * The chat socket: a member of the room subscribes with its hash_token as "room" and gets the
     * history (newest first); a "create" action stores the message and sends it to the room.
     */
    static void chat(CableServer cable, final Store store) {
        cable.channel("ChatChannel", new CableServer.Channel() {
            public boolean subscribed(CableServer cable, WebSocket conn, JsonObject user, JsonObject identifier) {
                JsonObject room = store.find("chat_rooms", "hash_token", str(identifier, "room"));
                if (room == null || !inRoom(room, id(user)))
                    return false;
                List<JsonObject> messages = new ArrayList<>();
                for (JsonElement e : store.list("chat_messages"))
                    if (e.getAsJsonObject().get("room").getAsString().equals(str(identifier, "room")))
                        messages.add(0, message(store, e.getAsJsonObject()));
                JsonArray history = new JsonArray();
                for (JsonObject m : messages)
                    history.add(m);
                JsonObject out = new JsonObject();
                out.add("message", history);
                cable.transmit(conn, identifier.toString(), out);
                return true;
            }

            public void received(CableServer cable, WebSocket conn, JsonObject user, JsonObject identifier, JsonObject data) {
                final String room = str(identifier, "room");
                if (!"create".equals(str(data, "action")) || str(data, "message").trim().isEmpty())
                    return;
                Date now = new Date();
                JsonObject m = new JsonObject();
                m.addProperty("id", store.nextId("chat_messages"));
                m.addProperty("room", room);
                m.add("user_id", user.get("id"));
                m.addProperty("message", str(data, "message"));
                m.addProperty("created_at", new SimpleDateFormat("HH:mm", Locale.ROOT).format(now));
                m.addProperty("date", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(now));
                store.list("chat_messages").add(m);
                cable.broadcast(id -> "ChatChannel".equals(str(id, "channel")) && room.equals(str(id, "room")),
                        message(store, m));
            }
        });
    }

    // ---- shapes ----

    /** A user as the people lists read it, with the viewer's contact state. */
    static JsonObject person(Store store, JsonObject viewer, JsonObject u) {
        JsonObject out = store.publicUser(u);
        JsonObject match = matchBetween(store, id(viewer), id(u));
        out.addProperty("matched", match != null && match.get("accepted").getAsBoolean());
        out.addProperty("requested", match != null && !match.get("accepted").getAsBoolean());
        out.addProperty("match_id", match != null ? match.get("id").getAsInt() : 0);
        return out;
    }

    private static JsonObject solicitacao(Store store, JsonObject match, JsonObject other) {
        JsonObject out = new JsonObject();
        out.add("id", match.get("id"));
        out.add("user", store.publicUser(other));
        return out;
    }

    private static JsonObject chatUser(JsonObject u) {
        JsonObject out = new JsonObject();
        out.add("id", u.get("id"));
        out.add("email", u.get("email"));
        out.add("name", u.get("name"));
        out.add("avatar_thumb", u.get("avatar_thumb"));
        return out;
    }

    private static JsonObject message(Store store, JsonObject m) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "message", "created_at", "date"})
            out.add(key, m.get(key));
        out.add("user", chatUser(store.userById(m.get("user_id").getAsInt())));
        return out;
    }

    private static JsonObject chatRoom(Store store, JsonObject room, int viewer) {
        JsonObject out = new JsonObject();
        out.add("id", room.get("id"));
        out.add("hash_token", room.get("hash_token"));
        for (JsonElement id : room.getAsJsonArray("user_ids"))
            if (id.getAsInt() != viewer)
                out.add("guest", chatUser(store.userById(id.getAsInt())));
        JsonObject last = null;
        for (JsonElement e : store.list("chat_messages"))
            if (e.getAsJsonObject().get("room").getAsString().equals(room.get("hash_token").getAsString()))
                last = e.getAsJsonObject();
        if (last != null)
            out.add("last_message", message(store, last));
        return out;
    }

    // ---- helpers ----

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private static JsonObject user(Store store, int id) {
        JsonObject u = store.userById(id);
        if (u == null)
            throw new ApiError(404, "Usuário não encontrado.");
        return u;
    }

    /** The request or contact between the two, whoever asked. */
    private static JsonObject matchBetween(Store store, int a, int b) {
        for (JsonElement e : store.list("matches")) {
            JsonObject m = e.getAsJsonObject();
            if (isParty(m, a) && otherOf(m, a) == b)
                return m;
        }
        return null;
    }

    private static boolean isParty(JsonObject match, int user) {
        return match.get("user_id").getAsInt() == user || match.get("matched_user_id").getAsInt() == user;
    }

    private static int otherOf(JsonObject match, int user) {
        int asker = match.get("user_id").getAsInt();
        return asker == user ? match.get("matched_user_id").getAsInt() : asker;
    }

    private static boolean inRoom(JsonObject room, int user) {
        for (JsonElement id : room.getAsJsonArray("user_ids"))
            if (id.getAsInt() == user)
                return true;
        return false;
    }

    private static int lastMessageId(Store store, JsonObject room) {
        int last = 0;
        for (JsonElement e : store.list("chat_messages"))
            if (e.getAsJsonObject().get("room").getAsString().equals(room.get("hash_token").getAsString()))
                last = e.getAsJsonObject().get("id").getAsInt();
        return last;
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }
}
