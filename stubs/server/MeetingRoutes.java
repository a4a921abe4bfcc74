/*
 * Stand-in server (not the event's real backend): meetings between attendees (Reuniao_API) and
 * the attendee list the meeting form picks the guest from (Usuario_API.GetUsers). A meeting is
 * kept once under "meetings" for both people: the owner sees it among their meetings at once, the
 * guest as a pending invitation (status 0) until they accept it (status 1); a declined one is
 * dropped. Lists group by day (dd/MM/yyyy, in date and time order) and page by PAGE_SIZE items.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MeetingRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router r, Store store) {
        r.on("GET", "/users/meeting", req -> {
            boolean pending = Boolean.parseBoolean(req.query("pending"));
            String search = req.query("search") == null ? "" : req.query("search").toLowerCase(Locale.ROOT);
            int me = req.user.get("id").getAsInt();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("meetings")) {
                JsonObject m = e.getAsJsonObject();
                boolean owner = m.get("user_id").getAsInt() == me;
                boolean guest = m.get("user_guest_id").getAsInt() == me;
                boolean invitation = guest && m.get("status").getAsInt() == 0;
                if ((pending ? invitation : owner || (guest && !invitation))
                        && m.get("title").getAsString().toLowerCase(Locale.ROOT).contains(search))
                    found.add(m);
            }
            found.sort(Comparator.comparing(MeetingRoutes::when));
            JsonObject out = new JsonObject();
            for (JsonObject m : page(found, req.queryInt("page", 1))) {
                String day = m.get("date").getAsString();
                if (!out.has(day))
                    out.add(day, new JsonArray());
                out.getAsJsonArray(day).add(view(store, m, me));
            }
            return out;
        });

        r.on("POST", "/users/meeting", req -> {
            JsonObject guest = store.userById(req.body.has("user_guest_id") ? req.body.get("user_guest_id").getAsInt() : 0);
            String problem = guest == null || guest == req.user ? "Escolha outro participante para a reunião."
                    : blank(req.string("title")) ? "Informe o título da reunião."
                    : blank(req.string("locale")) ? "Informe o local da reunião."
                    : day(req.string("date")) == null ? "Informe uma data válida."
                    : !time(req.string("start_time")) || !time(req.string("end_time")) ? "Informe os horários da reunião."
                    : null;
            if (problem != null) {
                JsonObject error = new JsonObject();
                error.addProperty("meeting", problem);
                JsonObject body = new JsonObject();
                body.add("error", error);
                return new Router.Reply(422, body);
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", store.nextId("meetings"));
            m.add("user_id", req.user.get("id"));
            m.add("user_guest_id", guest.get("id"));
            m.addProperty("status", 0);
            m.addProperty("title", req.string("title").trim());
            m.addProperty("description", req.string("description") == null ? "" : req.string("description"));
            m.addProperty("locale", req.string("locale").trim());
            m.addProperty("date", day(req.string("date")));
            m.addProperty("start_time", req.string("start_time"));
            m.addProperty("end_time", req.string("end_time"));
            store.list("meetings").add(m);
            return view(store, m, req.user.get("id").getAsInt());
        });

        r.on("PUT", "/users/meeting/{id}", req -> {
            JsonObject m = store.find("meetings", "id", req.paramInt("id"));
            if (m == null)
                throw new Router.ApiError(404, "Reunião não encontrada.");
            if (m.get("user_guest_id").getAsInt() != req.user.get("id").getAsInt() || m.get("status").getAsInt() != 0)
                throw new Router.ApiError(403, "Só o convidado responde a um convite pendente.");
            if (Boolean.parseBoolean(req.query("status")))
                m.addProperty("status", 1);
            else
                store.list("meetings").remove(m);
            return view(store, m, req.user.get("id").getAsInt());
        });
    }

    /** The meeting as the app's Reuniao reads it, seen by the user me. */
    private static JsonObject view(Store store, JsonObject m, int me) {
        JsonObject out = m.deepCopy();
        out.add("user", store.publicUser(store.userById(m.get("user_id").getAsInt())));
        out.add("user_guest", store.publicUser(store.userById(m.get("user_guest_id").getAsInt())));
        out.addProperty("owner", m.get("user_id").getAsInt() == me);
        return out;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Sort key: yyyyMMdd + start time. */
    private static String when(JsonObject m) {
        String[] d = m.get("date").getAsString().split("/");
        return d[2] + d[1] + d[0] + m.get("start_time").getAsString();
    }

    /** The date as dd/MM/yyyy (the form sends d/M/yyyy after the picker), or null when not a date. */
    private static String day(String date) {
        if (blank(date))
            return null;
        SimpleDateFormat in = new SimpleDateFormat("d/M/yyyy");
        in.setLenient(false);
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(in.parse(date.trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean time(String time) {
        return time != null && time.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
