/*
 * Stand-in server (not the event's real backend): the timeline area. Posts, likes, comments and
 * reports of Publicacao_API, and the feed categories with their subscriptions and favourites of
 * Feed_Category_API (their members: PeopleRoutes). Lists are newest first and page by PAGE_SIZE.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import server.Router.ApiError;
import server.Router.Request;

final class FeedRoutes {

    static final int PAGE_SIZE = 10;

    private FeedRoutes() {
    }

    static void register(Router r, final Store store) {

        r.on("GET", "/users/posts", req -> {
            if (req.query("post_id") != null)
                return post(store, visiblePost(store, req, req.queryInt("post_id", 0)), req.user);
            int category = req.queryInt("timeline_categories_id", 0);
            int author = req.queryInt("user_id", 0);
            if (category != 0 && !canRead(store, category(store, category), req.user))
                throw new ApiError(403, "Esta comunidade é fechada.");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : newestFirst(store.list("posts")))
                if (canRead(store, category(store, catId(p)), req.user)
                        && (category == 0 || catId(p) == category)
                        && (author == 0 || p.get("user_id").getAsInt() == author))
                    found.add(post(store, p, req.user));
            return page(found, req.queryInt("page", 1));
        }).root("post");

        r.on("POST", "/users/posts", req -> {
            String message = req.string("message") == null ? "" : req.string("message").trim();
            String photo = req.string("photo");
            if (message.isEmpty() && (photo == null || photo.isEmpty()))
                throw new ApiError(422, "Escreva uma mensagem ou escolha uma foto.");
            int category = req.body.has("timeline_categories_id") ? req.body.get("timeline_categories_id").getAsInt() : 0;
            JsonObject feed = category == 0 ? null : category(store, category);
            if (category != 0 && (feed == null || subscription(store, category, req.user) == null
                    || !feed.get("allow_feed").getAsBoolean()) || category == 0 && !flag(req.user, "allow_feed"))
                throw new ApiError(403, "Você não pode publicar aqui.");
            JsonObject p = new JsonObject();
            p.addProperty("id", store.nextId("posts"));
            p.add("user_id", req.user.get("id"));
            p.addProperty("message", message);
            p.addProperty("photo", photo == null || photo.isEmpty() ? "" : upload(store, req, "post", photo));
            p.addProperty("video", "");
            p.addProperty("created_at", now());
            p.addProperty("timeline_categories_id", category);
            store.list("posts").add(p);
            return post(store, p, req.user);
        }).root("post");

        r.on("DELETE", "/users/posts/{id}.json", req -> {
            JsonObject p = visiblePost(store, req, req.paramInt("id"));
            if (!p.get("user_id").equals(req.user.get("id")))
                throw new ApiError(403, "Só o autor pode excluir esta publicação.");
            store.list("posts").remove(p);
            removeWhere(store.list("likes"), "post_id", p.get("id"));
            removeWhere(store.list("comments"), "post_id", p.get("id"));
            return null;
        });

        r.on("POST", "/users/likes", req -> {
            JsonObject p = visiblePost(store, req, req.body.has("post_id") ? req.body.get("post_id").getAsInt() : 0);
            JsonObject like = like(store, p, req.user);
            if (like == null) {
                like = new JsonObject();
                like.addProperty("id", store.nextId("likes"));
                like.add("post_id", p.get("id"));
                like.add("user_id", req.user.get("id"));
                like.addProperty("created_at", now());
                store.list("likes").add(like);
            }
            return likeView(store, like);
        }).root("like");

        r.on("DELETE", "/users/likes/0", req -> {
            JsonObject like = like(store, visiblePost(store, req, req.queryInt("post_id", 0)), req.user);
            if (like == null)
                throw new ApiError(404, "Você não curtiu esta publicação.");
            store.list("likes").remove(like);
            return null;
        });

        r.on("GET", "/users/likes", req -> {
            JsonObject p = visiblePost(store, req, req.queryInt("post_id", 0));
            JsonArray out = new JsonArray();
            for (JsonObject like : newestFirst(store.list("likes")))
                if (like.get("post_id").equals(p.get("id")))
                    out.add(likeView(store, like));
            return out;
        });

        r.on("GET", "/users/comments", req -> {
            JsonObject p = visiblePost(store, req, req.queryInt("post_id", 0));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : newestFirst(store.list("comments")))
                if (c.get("post_id").equals(p.get("id")))
                    found.add(comment(store, c));
            return page(found, req.queryInt("page", 1));
        });

        r.on("POST", "/users/comments", req -> {
            JsonObject p = visiblePost(store, req, req.body.has("post_id") ? req.body.get("post_id").getAsInt() : 0);
            String message = req.string("message") == null ? "" : req.string("message").trim();
            String image = req.string("image");
            if (message.isEmpty() && (image == null || image.isEmpty()))
                throw new ApiError(422, "Escreva um comentário ou escolha uma foto.");
            JsonObject c = new JsonObject();
            c.addProperty("id", store.nextId("comments"));
            c.add("post_id", p.get("id"));
            c.add("user_id", req.user.get("id"));
            c.addProperty("message", message);
            if (image != null && !image.isEmpty())
                c.addProperty("image", upload(store, req, "comment", image));
            c.addProperty("created_at", now());
            store.list("comments").add(c);
            return comment(store, c);
        }).root("comment");

        r.on("DELETE", "/users/comments/{id}", req -> {
            JsonObject c = store.find("comments", "id", req.paramInt("id"));
            if (c == null)
                throw new ApiError(404, "Comentário não encontrado.");
            if (!c.get("user_id").equals(req.user.get("id")))
                throw new ApiError(403, "Só o autor pode excluir este comentário.");
            store.list("comments").remove(c);
            return message("Comentário excluído.");
        });

        r.on("POST", "/users/reports.json", req -> {
            String type = req.string("reportable_type");
            int id = req.body.has("reportable_id") ? req.body.get("reportable_id").getAsInt() : 0;
            if ("Post".equals(type))
                visiblePost(store, req, id);
            else if (!"User".equals(type) || store.userById(id) == null)
                throw new ApiError(404, "Não encontrado.");
            JsonObject report = new JsonObject();
            report.addProperty("id", store.nextId("reports"));
            report.addProperty("reportable_type", type);
            report.addProperty("reportable_id", id);
            report.add("user_id", req.user.get("id"));
            store.list("reports").add(report);
            return report;
        }).root("report");

        r.on("GET", "/users/timeline_category", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("timeline_categories"))
                out.add(categoryView(store, e.getAsJsonObject(), req.user));
            return out;
        });

        r.on("POST", "/users/timeline_subscribe", req -> {
            JsonObject feed = category(store, bodyId(req));
            if (feed == null || flag(feed, "private"))
                throw new ApiError(403, "Esta comunidade é fechada.");
            if (subscription(store, bodyId(req), req.user) == null) {
                JsonObject s = new JsonObject();
                s.add("timeline_category_id", feed.get("id"));
                s.add("user_id", req.user.get("id"));
                s.addProperty("favorite", false);
                store.list("timeline_subscriptions").add(s);
            }
            return categoryView(store, feed, req.user);
        });

        r.on("DELETE", "/users/timeline_subscribe/{id}", req -> {
            store.list("timeline_subscriptions").remove(subscribed(store, req.paramInt("id"), req.user));
            return message("Você saiu da comunidade.");
        });

        r.on("POST", "/users/timeline_favorite", req -> {
            subscribed(store, bodyId(req), req.user).addProperty("favorite", true);
            return message("Você receberá as novidades desta comunidade.");
        });

        r.on("DELETE", "/users/timeline_favorite/{id}", req -> {
            subscribed(store, req.paramInt("id"), req.user).addProperty("favorite", false);
            return message("Você não receberá mais as novidades desta comunidade.");
        });
    }

    // ---- posts ----

    /** The post as Publicacao reads it, for this viewer. */
    private static JsonObject post(Store store, JsonObject p, JsonObject viewer) {
        JsonObject out = p.deepCopy();
        out.remove("user_id");
        out.add("user", author(store, p.get("user_id").getAsInt()));
        int likes = 0, comments = 0;
        for (JsonElement e : store.list("likes"))
            likes += e.getAsJsonObject().get("post_id").equals(p.get("id")) ? 1 : 0;
        for (JsonElement e : store.list("comments"))
            comments += e.getAsJsonObject().get("post_id").equals(p.get("id")) ? 1 : 0;
        out.addProperty("likes_count", likes);
        out.addProperty("comments_count", comments);
        out.addProperty("liked", like(store, p, viewer) != null);
        out.addProperty("owner", p.get("user_id").equals(viewer.get("id")));
        JsonObject feed = category(store, catId(p));
        if (feed != null)
            out.add("timeline_category", categoryView(store, feed, viewer));
        return out;
    }

    private static JsonObject visiblePost(Store store, Request req, int id) {
        JsonObject p = store.find("posts", "id", id);
        if (p == null || !canRead(store, category(store, catId(p)), req.user))
            throw new ApiError(404, "Publicação não encontrada.");
        return p;
    }

    private static int catId(JsonObject p) {
        return p.has("timeline_categories_id") ? p.get("timeline_categories_id").getAsInt() : 0;
    }

    private static JsonObject author(Store store, int id) {
        JsonObject u = store.userById(id), out = new JsonObject();
        out.add("id", u.get("id"));
        out.add("name", u.get("name"));
        out.add("company", u.get("company"));
        out.add("avatar_thumb", u.get("avatar_thumb"));
        return out;
    }

    private static JsonObject like(Store store, JsonObject p, JsonObject user) {
        for (JsonElement e : store.list("likes")) {
            JsonObject like = e.getAsJsonObject();
            if (like.get("post_id").equals(p.get("id")) && like.get("user_id").equals(user.get("id")))
                return like;
        }
        return null;
    }

    private static JsonObject likeView(Store store, JsonObject like) {
        JsonObject out = like.deepCopy(), u = store.userById(like.get("user_id").getAsInt());
        out.add("user_name", u.get("name"));
        out.add("user_photo", u.get("avatar_thumb"));
        return out;
    }

    private static JsonObject comment(Store store, JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("user_id");
        out.add("user", author(store, c.get("user_id").getAsInt()));
        return out;
    }

    // ---- categories ----

    private static JsonObject category(Store store, int id) {
        return id == 0 ? null : store.find("timeline_categories", "id", id);
    }

    /** Posts outside any category are open; a private category only to its members. */
    private static boolean canRead(Store store, JsonObject feed, JsonObject user) {
        return feed == null || !flag(feed, "private") || subscription(store, feed.get("id").getAsInt(), user) != null;
    }

    private static JsonObject subscription(Store store, int category, JsonObject user) {
        for (JsonElement e : store.list("timeline_subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("timeline_category_id").getAsInt() == category && s.get("user_id").equals(user.get("id")))
                return s;
        }
        return null;
    }

    private static JsonObject subscribed(Store store, int category, JsonObject user) {
        JsonObject s = subscription(store, category, user);
        if (s == null)
            throw new ApiError(422, "Você não participa desta comunidade.");
        return s;
    }

    /** The category as FeedCategory reads it, for this viewer. */
    private static JsonObject categoryView(Store store, JsonObject feed, JsonObject viewer) {
        JsonObject out = feed.deepCopy(), s = subscription(store, feed.get("id").getAsInt(), viewer);
        int members = 0;
        for (JsonElement e : store.list("timeline_subscriptions"))
            members += e.getAsJsonObject().get("timeline_category_id").equals(feed.get("id")) ? 1 : 0;
        out.addProperty("num_users", members);
        out.addProperty("subscribed", s != null);
        out.addProperty("favorite", s != null && s.get("favorite").getAsBoolean());
        return out;
    }

    private static int bodyId(Request req) {
        try {
            return Integer.parseInt(req.string("id"));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "Comunidade não encontrada.");
        }
    }

    // ---- helpers ----

    private static List<JsonObject> newestFirst(JsonArray list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list)
            out.add(0, e.getAsJsonObject());
        return out;
    }

    private static JsonArray page(List<JsonObject> items, int page) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE_SIZE; i < items.size() && i < page * PAGE_SIZE; i++)
            out.add(items.get(i));
        return out;
    }

    private static void removeWhere(JsonArray list, String key, JsonElement value) {
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); )
            if (it.next().getAsJsonObject().get(key).equals(value))
                it.remove();
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String upload(Store store, Request req, String prefix, String base64) {
        try {
            return store.saveUpload(req.baseUrl(), prefix, Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            throw new ApiError(422, "Imagem inválida.");
        }
    }

    private static JsonObject message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }
}
