/*
 * Stand-in server (not the event's real backend): the info pages of QR codes (their points are
 * LeadRoutes' qrcodes.json), the QR code of a user's stand, and each user's notification inbox.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.Router.ApiError;

final class EventInfoRoutes {

    private EventInfoRoutes() {
    }

    static void register(Router r, final Store store) {

        r.on("GET", "/users/qrcode_infos.json", req -> {
            JsonObject code = qrcode(store, req.query("id"));
            JsonObject out = new JsonObject();
            for (String key : new String[]{"title", "message", "link", "image"})
                out.add(key, code.get(key));
            return out;
        });

        r.on("GET", "/users/qrcode_mob.json", req -> {
            JsonObject stand = store.find("stands", "user_id", req.user.get("id").getAsInt());
            JsonObject code = stand == null ? null : store.find("qrcodes", "stand_id", stand.get("id").getAsInt());
            if (code == null)
                throw new ApiError(404, "Você não tem um estande com QR Code.");
            JsonObject out = new JsonObject();
            out.addProperty("qrcode", "qrcode#" + code.get("code").getAsString());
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
        JsonObject code = id == null ? null : store.find("qrcode_infos", "id", id);
        if (code == null)
            throw new ApiError(404, "QR Code inválido.");
        return code;
    }
}
