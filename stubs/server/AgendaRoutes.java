/*
 * Stand-in server (not the event's real backend): agenda area endpoints (Agenda_API categories,
 * places, sessions by day with search, place and favourite filters, favourites, one session and
 * questions about it; Palestrante_API speaker lists and a speaker's sessions; Usuario_API personal
 * notes). JSON keys are the @SerializedName names of the app's Agenda, Palestrante, MenuAgenda,
 * Local, ScheduleQuestion and Anotacao.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import server.Router.ApiError;
import server.Router.Request;

final class AgendaRoutes {

    private static final int PAGE_SIZE = 10;

    private AgendaRoutes() {
    }

    static void register(Router r, final Store store) {

        r.on("GET", "/users/event_types.json", req -> {
            String menu = req.query("menu");
            JsonArray categories = new JsonArray();
            for (JsonElement e : store.list("schedule_categories"))
                if (menu == null || menu.equals(e.getAsJsonObject().get("menu").getAsString()))
                    categories.add(e);
            JsonObject out = new JsonObject();
            out.add("categories", categories);
            return out;
        });

        r.on("GET", "/users/place", req -> store.list("places"));

        // Sessions of a category (0 = all, on one page) grouped by day, in the order of the day.
        r.on("GET", "/users/v2/schedules.json", req -> {
            int category = req.queryInt("category", 0);
            String search = req.query("search") == null ? "" : req.query("search").trim().toLowerCase();
            List<Integer> places = new ArrayList<>();
            for (String place : req.queryAll("places[]"))
                places.add(Integer.parseInt(place));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : sorted(store)) {
                if (category != 0 && s.get("category_id").getAsInt() != category)
                    continue;
                if (places.contains(0) && !favorite(s, req))
                    continue;
                if (places.stream().anyMatch(p -> p != 0) && !places.contains(s.get("place_id").getAsInt()))
                    continue;
                if (!search.isEmpty() && !matches(store, s, search))
                    continue;
                found.add(s);
            }
            int page = Math.max(req.queryInt("page", 1), 1);
            if (category != 0)
                found = found.subList(Math.min((page - 1) * PAGE_SIZE, found.size()),
                        Math.min(page * PAGE_SIZE, found.size()));
            else if (page > 1)
                found.clear();
            return byDay(store, found, req);
        });

        r.on("PUT", "/users/schedules/{id}.json", req -> {
            JsonObject s = schedule(store, req);
            if (!favorite(s, req))
                s.getAsJsonArray("favorited_by").add(req.user.get("id"));
            return agenda(store, s, req);
        });

        r.on("DELETE", "/users/schedules/{id}.json", req -> {
            JsonObject s = schedule(store, req);
            s.getAsJsonArray("favorited_by").remove(req.user.get("id"));
            return agenda(store, s, req);
        });

        r.on("GET", "/users/v2/schedules/{id}", req -> agenda(store, schedule(store, req), req));

        r.on("POST", "/users/schedule_question", req -> {
            JsonObject q = req.body.has("schedule_question") ? req.body.getAsJsonObject("schedule_question") : req.body;
            String message = q.has("message") && !q.get("message").isJsonNull() ? q.get("message").getAsString().trim() : "";
            JsonObject s = q.has("schedule_id") ? store.find("schedules", "id", q.get("schedule_id").getAsInt()) : null;
            if (s == null)
                throw new ApiError(404, "Sessão não encontrada.");
            if (!s.get("allow_question").getAsBoolean())
                throw new ApiError(422, "Esta sessão não recebe perguntas.");
            if (message.isEmpty())
                throw new ApiError(422, "Escreva sua pergunta.");
            JsonObject question = new JsonObject();
            question.addProperty("id", store.nextId("schedule_questions"));
            question.add("schedule_id", s.get("id"));
            question.add("user_id", req.user.get("id"));
            question.addProperty("message", message);
            store.list("schedule_questions").add(question);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Pergunta enviada ao palestrante.");
            return out;
        });

        r.on("GET", "/users/palestrantes_{group}.json", req -> {
            String search = req.query("search") == null ? "" : req.query("search").trim().toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("speakers")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("group").getAsInt() == req.paramInt("group")
                        && (search.isEmpty() || text(p, "name", "role", "company").contains(search)))
                    out.add(p);
            }
            return out;
        });

        r.on("GET", "/users/speaker_schedule.json", req -> {
            int speaker = req.queryInt("speaker", 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : sorted(store))
                for (JsonElement id : s.getAsJsonArray("speaker_ids"))
                    if (id.getAsInt() == speaker)
                        found.add(s);
            return byDay(store, found, req);
        });

        r.on("GET", "/users/annotations/0.json", req -> note(store, req)).root("annotation");

        r.on("PUT", "/users/annotations/0.json", req -> {
            JsonObject note = note(store, req);
            note.addProperty("text", req.string("text") == null ? "" : req.string("text"));
            return note;
        }).root("annotation");
    }

    /** The user's note, kept by user id; empty until the first save. */
    private static JsonObject note(Store store, Request req) {
        JsonObject notes = store.map("annotations");
        String user = req.user.get("id").getAsString();
        if (!notes.has(user)) {
            JsonObject note = new JsonObject();
            note.addProperty("text", "");
            notes.add(user, note);
        }
        return notes.getAsJsonObject(user);
    }

    private static JsonObject schedule(Store store, Request req) {
        JsonObject s = store.find("schedules", "id", req.paramInt("id"));
        if (s == null)
            throw new ApiError(404, "Sessão não encontrada.");
        return s;
    }

    private static boolean favorite(JsonObject s, Request req) {
        return s.getAsJsonArray("favorited_by").contains(req.user.get("id"));
    }

    /** The sessions by date ("dd/MM/yyyy") and start time. */
    private static List<JsonObject> sorted(Store store) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : store.list("schedules"))
            all.add(e.getAsJsonObject());
        all.sort(Comparator.comparing((JsonObject s) -> {
            String[] d = s.get("date").getAsString().split("/");
            return d[2] + d[1] + d[0] + s.get("start_time").getAsString();
        }));
        return all;
    }

    private static boolean matches(Store store, JsonObject s, String search) {
        if (text(s, "title", "description").contains(search))
            return true;
        for (JsonElement id : s.getAsJsonArray("speaker_ids"))
            if (text(store.find("speakers", "id", id.getAsInt()), "name").contains(search))
                return true;
        return false;
    }

    private static String text(JsonObject o, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys)
            if (o.has(key) && !o.get(key).isJsonNull())
                out.append(o.get(key).getAsString().toLowerCase()).append('\n');
        return out.toString();
    }

    private static JsonObject byDay(Store store, List<JsonObject> sessions, Request req) {
        JsonObject out = new JsonObject();
        for (JsonObject s : sessions) {
            String day = s.get("date").getAsString();
            if (!out.has(day))
                out.add(day, new JsonArray());
            out.getAsJsonArray(day).add(agenda(store, s, req));
        }
        return out;
    }

    /** A session as the app's Agenda reads it, with its place, speakers and the user's favourite. */
    private static JsonObject agenda(Store store, JsonObject s, Request req) {
        JsonObject out = s.deepCopy();
        out.remove("favorited_by");
        out.remove("speaker_ids");
        JsonObject place = store.find("places", "id", s.get("place_id").getAsInt());
        if (place != null) {
            out.add("place_name", place.get("name"));
            out.add("place_color_hex", place.get("color"));
        }
        JsonArray speakers = new JsonArray();
        for (JsonElement id : s.getAsJsonArray("speaker_ids"))
            speakers.add(store.find("speakers", "id", id.getAsInt()));
        out.add("speakers", speakers);
        out.addProperty("favorite", favorite(s, req));
        return out;
    }
}
