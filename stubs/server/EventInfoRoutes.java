/*
 * Stand-in server (not the event's real backend): the event's about text and map, the points QR
 * codes with their info pages (a code scores once per user), the QR code of a user's stand, and
 * each user's notification inbox.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.Router.ApiError;

final class EventInfoRoutes {

    private EventInfoRoutes() {
    }

    static void register(Router r, final Store store) {

        r.on("GET", "/users/events.json", req -> {
            JsonObject out = new JsonObject();
            out.add("about", store.event().get("about"));
            out.add("map", store.event().get("map"));
            return out;
        });

        r.on("GET", "/users/qrcode_infos.json", req -> {
            JsonObject code = qrcode(store, req.query("id"));
            JsonObject out = new JsonObject();
            for (String key : new String[]{"title", "message", "link", "image"})
                out.add(key, code.get(key));
            return out;
        });

        // Reading a code adds its points to the user once; a second read is refused.
        r.on("POST", "/users/qrcodes.json", req -> {
            JsonObject code = qrcode(store, req.query("id"));
            if (!code.has("read_by"))
                code.add("read_by", new JsonArray());
            JsonArray readBy = code.getAsJsonArray("read_by");
            if (readBy.contains(req.user.get("id")))
                throw new ApiError(422, "Você já pontuou com este QR Code.");
            readBy.add(req.user.get("id"));
            int points = code.get("points").getAsInt();
            req.user.addProperty("points", Store.points(req.user) + points);
            JsonObject out = new JsonObject();
            out.addProperty("points", points);
            return out;
        });

        r.on("GET", "/users/qrcode_mob.json", req -> {
            JsonObject code = store.find("qrcodes", "owner_id", req.user.get("id").getAsInt());
            if (code == null)
                throw new ApiError(404, "Você não tem um estande com QR Code.");
            JsonObject out = new JsonObject();
            out.addProperty("qrcode", "qrcode#" + code.get("id").getAsInt());
            return out;
        });

        // The user's notifications, newest first; "id" is the item the notification is about.
        r.on("GET", "/users/notification_all.json", req -> {
            JsonArray all = store.list("notifications");
            JsonArray out = new JsonArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject item = all.get(i).getAsJsonObject().deepCopy();
                if (item.remove("user_id").equals(req.user.get("id")))
                    out.add(item);
            }
            return out;
        });
    }

    private static JsonObject qrcode(Store store, String id) {
        JsonObject code = id == null ? null : store.find("qrcodes", "id", id);
        if (code == null)
            throw new ApiError(404, "QR Code inválido.");
        return code;
    }
}
