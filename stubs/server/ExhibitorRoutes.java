/*
 * Stand-in server (not the event's real backend): exhibitors (the five patrocinadores lists, in
 * sections by category), their products, the tags that filter both, each user's favourites, and
 * the event's map.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import server.Router.ApiError;
import server.Router.Request;

final class ExhibitorRoutes {

    static final int PAGE_SIZE = 8;

    private ExhibitorRoutes() {
    }

    static void register(Router r, final Store store) {

        r.on("GET", "/users/events.json", req -> {
            JsonObject out = new JsonObject();
            out.add("about", store.event().get("about"));
            String map = store.event().get("map").getAsString();
            out.addProperty("map", map.isEmpty() || map.startsWith("http") ? map : req.baseUrl() + map);
            return out;
        });

        r.open("GET", "/images/{name}", req -> {
            // The seed's images: a plain placeholder each (stubs/server/images).
            try {
                return new Router.Reply(200, Files.readAllBytes(Paths.get("stubs/server/images",
                        req.params.get("name").replaceAll("[^\\w.]", ""))), "image/png");
            } catch (IOException e) {
                throw new ApiError(404, "Arquivo não encontrado.");
            }
        });

        r.on("GET", "/users/tags_partner.json", req -> store.list("partner_tags"));
        r.on("GET", "/users/tags_product.json", req -> store.list("product_tags"));

        // The list's exhibitors that match, a page of them, grouped in their categories.
        r.on("GET", "/users/patrocinadores_{n}.json", req -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("partners")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("list").getAsString().equals(req.params.get("n")) && matches(req, p))
                    found.add(p);
            }
            found.sort(Comparator.<JsonObject>comparingInt(p -> category(store, p).get("sequence").getAsInt())
                    .thenComparing(p -> p.get("name").getAsString(), Collator.getInstance(new Locale("pt", "BR"))));
            JsonArray sections = new JsonArray();
            JsonObject section = null;
            for (JsonObject p : page(req, found)) {
                JsonObject category = category(store, p);
                if (section == null || !section.get("id").equals(category.get("id"))) {
                    section = category.deepCopy();
                    section.add("partners", new JsonArray());
                    sections.add(section);
                }
                section.getAsJsonArray("partners").add(partner(store, req, p));
            }
            return sections;
        });

        r.on("PUT", "/users/patrocinadores_{n}.json", req -> favourite(store, req, "partners", req.queryInt("id", 0), true));
        r.on("DELETE", "/users/patrocinadores_{n}.json", req -> favourite(store, req, "partners", req.queryInt("id", 0), false));

        r.on("GET", "/users/exhibitors/{id}.json", req -> partner(store, req, get(store, "partners", req.paramInt("id"))));

        r.on("GET", "/users/products.json", req -> {
            String partner = req.query("partner_id");
            String menuKey = req.query("menu_key");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("products")) {
                JsonObject p = e.getAsJsonObject();
                if ((partner == null || p.get("partner_id").getAsString().equals(partner))
                        && (menuKey == null || menuKey.isEmpty() || menuKey.equals(string(p, "menu_key")))
                        && matches(req, p))
                    found.add(p);
            }
            JsonArray out = new JsonArray();
            for (JsonObject p : page(req, found))
                out.add(product(store, req, p));
            return out;
        });

        r.on("GET", "/users/products/{id}.json", req -> product(store, req, get(store, "products", req.paramInt("id"))));
        r.on("PUT", "/users/products/{id}.json", req -> favourite(store, req, "products", req.paramInt("id"), true));
        r.on("DELETE", "/users/products/{id}.json", req -> favourite(store, req, "products", req.paramInt("id"), false));
    }

    /** The search (in the name) and the tags: 0 keeps the user's favourites, other ids keep items with any of them. */
    private static boolean matches(Request req, JsonObject item) {
        String search = req.query("search");
        if (search != null && !item.get("name").getAsString().toLowerCase().contains(search.trim().toLowerCase()))
            return false;
        boolean anyTag = false, tagMatched = false;
        for (String tag : req.queryAll("tags[]")) {
            if (tag.equals("0")) {
                if (!favourite(req, item))
                    return false;
            } else {
                anyTag = true;
                tagMatched |= item.getAsJsonArray("tags").contains(new JsonPrimitive(Integer.parseInt(tag)));
            }
        }
        return !anyTag || tagMatched;
    }

    private static List<JsonObject> page(Request req, List<JsonObject> items) {
        int from = (Math.max(req.queryInt("page", 1), 1) - 1) * PAGE_SIZE;
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(from + PAGE_SIZE, items.size()));
    }

    /** Adds or removes the item from the user's favourites; answers the favourites left in that list. */
    private static JsonArray favourite(Store store, Request req, String list, int id, boolean add) {
        JsonArray users = favoritedBy(get(store, list, id));
        users.remove(req.user.get("id"));
        if (add)
            users.add(req.user.get("id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list(list))
            if (favourite(req, e.getAsJsonObject()))
                out.add(list.equals("partners") ? partner(store, req, e.getAsJsonObject()) : product(store, req, e.getAsJsonObject()));
        return out;
    }

    private static boolean favourite(Request req, JsonObject item) {
        return favoritedBy(item).contains(req.user.get("id"));
    }

    /** The ids of the users who keep the item as a favourite. */
    private static JsonArray favoritedBy(JsonObject item) {
        if (!item.has("favorited_by"))
            item.add("favorited_by", new JsonArray());
        return item.getAsJsonArray("favorited_by");
    }

    /** The exhibitor as the app's Expositor reads it. */
    private static JsonObject partner(Store store, Request req, JsonObject p) {
        JsonObject out = shown(store, req, p, "partner_tags");
        out.remove("list");
        out.remove("category_id");
        return out;
    }

    /** The product as the app's Produto reads it, with its exhibitor under "partner". */
    static JsonObject product(Store store, Request req, JsonObject p) {
        JsonObject out = shown(store, req, p, "product_tags");
        out.add("partner", partner(store, req, get(store, "partners", p.get("partner_id").getAsInt())));
        return out;
    }

    /** A copy with the tags in full, the user's favourite flag and image paths made addresses. */
    private static JsonObject shown(Store store, Request req, JsonObject item, String tagList) {
        JsonObject out = item.deepCopy();
        out.remove("favorited_by");
        out.addProperty("favorite", favourite(req, item));
        JsonArray tags = new JsonArray();
        for (JsonElement id : item.getAsJsonArray("tags"))
            tags.add(store.find(tagList, "id", id.getAsInt()));
        out.add("tags", tags);
        for (String key : out.keySet())
            if (out.get(key).isJsonPrimitive() && out.get(key).getAsString().startsWith("images/"))
                out.addProperty(key, req.baseUrl() + out.get(key).getAsString());
        if (out.has("images"))
            for (JsonElement image : out.getAsJsonArray("images"))
                image.getAsJsonObject().addProperty("url", req.baseUrl() + image.getAsJsonObject().get("url").getAsString());
        return out;
    }

    private static JsonObject category(Store store, JsonObject partner) {
        return store.find("partner_categories", "id", partner.get("category_id").getAsInt());
    }

    private static JsonObject get(Store store, String list, int id) {
        JsonObject item = store.find(list, "id", id);
        if (item == null)
            throw new ApiError(404, "Não encontrado.");
        return item;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }
}
