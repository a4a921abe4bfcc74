/*
 * Stand-in server (not the event's real backend): QR code and lead area endpoints (Expositor_API
 * ReadQRCode; Lead_API leads, createlead and qrproduct; Usuario_API search_user; Streaming_API QR
 * login; Evento_API entrance types and user entrances; External_Lead_API dashboard, list, create,
 * sync and edit). The QR texts it knows are the seed's "qrcodes" (the scanner reads "kind#code")
 * and the users' hash_token ("user#hash", as MeuQRCodeActivity draws it); an external lead's badge
 * carries a "badges" code. Points and leads are kept per user; a stand's leads belong to its
 * user_id. JSON keys are the @SerializedName names of QRCode, Expositor, Produto, Lead, Usuario,
 * EntranceType, UserEntrance, External_Lead, MiniExternalLead and ExternalLeadDashboard.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.Router.ApiError;
import server.Router.Reply;

final class LeadRoutes {

    private static final int PAGE_SIZE = 10;
    /** The form of Date.toString(), which the app sends as a lead's date. */
    private static final String APP_DATE = "EEE MMM dd HH:mm:ss zzz yyyy";

    private LeadRoutes() {
    }

    static void register(Router r, final Store store) {

        r.on("POST", "/users/qrcodes.json", req -> {
            JsonObject qr = code(store, "qrcode", req.query("id"));
            use(store, req.user, qr, "Você já pontuou utilizando esse QRCode.");
            JsonObject out = new JsonObject();
            out.add("points", qr.get("points"));
            if (qr.has("stand_id"))
                out.add("exhibitor", stand(store, qr));
            return out;
        });

        r.on("POST", "/users/qrcodes/createlead.json", req -> {
            JsonObject qr = code(store, "lead", req.query("id"));
            use(store, req.user, qr, "Você já deixou seu contato com este expositor.");
            Date now = new Date();
            JsonObject lead = new JsonObject();
            lead.addProperty("id", store.nextId("leads"));
            lead.add("stand_id", qr.get("stand_id"));
            lead.add("user_id", req.user.get("id"));
            lead.addProperty("date", format("dd/MM/yyyy", now));
            lead.addProperty("time", format("HH:mm", now));
            lead.addProperty("points", String.valueOf(qr.has("points") ? qr.get("points").getAsInt() : 0));
            store.list("leads").add(lead);
            return stand(store, qr);
        });

        r.on("POST", "/users/qrcodes/qrproduct.json", req -> {
            JsonObject qr = code(store, "product", req.query("id"));
            return ExhibitorRoutes.product(store, req, store.find("products", "id", qr.get("product_id").getAsInt()));
        });

        r.on("GET", "/users/lead.json", req -> {
            JsonObject stand = ownStand(store, req.user);
            List<JsonObject> leads = new ArrayList<>();
            for (JsonElement e : store.list("leads"))
                if (e.getAsJsonObject().get("stand_id").equals(stand.get("id")))
                    leads.add(0, e.getAsJsonObject());
            JsonArray out = new JsonArray();
            for (JsonObject lead : page(leads, req.queryInt("page", 1))) {
                JsonObject o = lead.deepCopy();
                o.add("user", store.publicUser(store.userById(lead.get("user_id").getAsInt())));
                out.add(o);
            }
            return out;
        });

        r.on("GET", "/users/search_user.json", req -> {
            JsonObject user = store.find("users", "hash_token", req.query("hash_token"));
            if (user == null)
                throw new ApiError(404, "Participante não encontrado.");
            return store.publicUser(user);
        }).root(AccountRoutes.USER);

        r.on("POST", "/users/sessions/qrcode", req -> {
            String token = req.string("socketToken");
            if (token == null || !token.startsWith("session:login#") || token.length() == "session:login#".length())
                throw new ApiError(422, "QR Code de acesso inválido.");
            if (store.find("streaming_logins", "token", token) != null)
                throw new ApiError(422, "Este QR Code de acesso já foi utilizado.");
            JsonObject login = new JsonObject();
            login.addProperty("token", token);
            login.add("user_id", req.user.get("id"));
            store.list("streaming_logins").add(login);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Pronto! " + req.user.get("name").getAsString() + ", a transmissão foi liberada.");
            return out;
        });

        r.on("GET", "/users/entrance_types.json", req -> store.list("entrance_types"));

        r.on("POST", "/users/user_entrances.json", req -> {
            JsonObject type = store.find("entrance_types", "id", req.string("entrance_type_id"));
            if (type == null)
                throw new ApiError(404, "Tipo de entrada não encontrado.");
            String visitor = req.string("user_id");
            JsonObject user = store.find("users", "hash_token", visitor);
            if (user == null)
                user = store.find("users", "id", visitor);
            if (user == null)
                throw new ApiError(404, "Crachá não reconhecido.");
            for (JsonElement e : store.list("user_entrances")) {
                JsonObject entrance = e.getAsJsonObject();
                if (entrance.get("user_id").equals(user.get("id")) && entrance.get("entrance_type_id").equals(type.get("id")))
                    throw new ApiError(422, user.get("name").getAsString() + " já entrou em " + type.get("name").getAsString() + ".");
            }
            JsonObject entrance = new JsonObject();
            entrance.add("user_id", user.get("id"));
            entrance.add("entrance_type_id", type.get("id"));
            store.list("user_entrances").add(entrance);
            return new Reply(201, null);
        }).root("user_entrance");

        r.on("GET", "/users/external_lead/dashboard", req -> {
            JsonObject stand = ownStand(store, req.user);
            List<JsonObject> leads = externalLeads(store, stand);
            String today = format("dd/MM", new Date());
            int todayCount = 0;
            for (JsonObject lead : leads)
                if (lead.get("date").getAsString().equals(today))
                    todayCount++;
            JsonObject out = new JsonObject();
            out.add("user", store.publicUser(req.user));
            if (!leads.isEmpty()) {
                JsonObject last = leads.get(0), lastLead = new JsonObject();
                for (String key : new String[]{"code", "date", "description", "hour"})
                    lastLead.add(key, last.get(key));
                lastLead.addProperty("rate", last.get("rate").getAsString());
                out.add("last_lead", lastLead);
            }
            out.addProperty("leads_today_count", todayCount);
            out.addProperty("leads_total_count", leads.size());
            out.add("partner", stand);
            return out;
        });

        r.on("GET", "/users/external_lead", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject lead : page(externalLeads(store, ownStand(store, req.user)), req.queryInt("page", 1)))
                out.add(lead);
            return out;
        });

        r.on("POST", "/users/external_lead", req -> createExternalLead(store, ownStand(store, req.user), req.body));

        r.on("POST", "/users/external_lead/list", req -> {
            JsonObject stand = ownStand(store, req.user);
            int saved = 0, skipped = 0;
            JsonElement items = req.body.get("items");
            for (JsonElement e : items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray())
                try {
                    createExternalLead(store, stand, e.getAsJsonObject());
                    saved++;
                } catch (ApiError | IllegalStateException error) {
                    skipped++;
                }
            JsonObject out = new JsonObject();
            out.addProperty("message", saved + " leads sincronizados" + (skipped > 0 ? ", " + skipped + " recusados." : "."));
            return out;
        });

        r.on("PUT", "/users/external_lead/{id}", req -> {
            JsonObject stand = ownStand(store, req.user);
            JsonObject lead = store.find("external_leads", "id", req.paramInt("id"));
            if (lead == null || !lead.get("stand_id").equals(stand.get("id")))
                throw new ApiError(404, "Lead não encontrado.");
            lead.addProperty("rate", rate(req.string("rate")));
            if (req.string("description") != null)
                lead.addProperty("description", req.string("description"));
            return lead;
        });
    }

    /** The seed's QR code of this kind and code; 404 for any other. */
    private static JsonObject code(Store store, String kind, String code) {
        for (JsonElement e : store.list("qrcodes")) {
            JsonObject qr = e.getAsJsonObject();
            if (qr.get("kind").getAsString().equals(kind) && qr.get("code").getAsString().equals(code))
                return qr;
        }
        throw new ApiError(404, "QR Code não encontrado.");
    }

    /** Records that the user read the code once and gives its points; 422 on a second read. */
    private static void use(Store store, JsonObject user, JsonObject qr, String usedMessage) {
        for (JsonElement e : store.list("qrcode_reads")) {
            JsonObject read = e.getAsJsonObject();
            if (read.get("user_id").equals(user.get("id")) && read.get("code").equals(qr.get("code")))
                throw new ApiError(422, usedMessage);
        }
        JsonObject read = new JsonObject();
        read.add("user_id", user.get("id"));
        read.add("code", qr.get("code"));
        store.list("qrcode_reads").add(read);
        if (qr.has("points"))
            EngagementRoutes.award(store, user, "qrcode", qr.get("points").getAsInt(),
                    qr.has("stand_id") ? stand(store, qr).get("name").getAsString() : "QR Code " + qr.get("code").getAsString());
    }

    private static JsonObject stand(Store store, JsonObject qr) {
        return store.find("stands", "id", qr.get("stand_id").getAsInt());
    }

    /** The stand the signed-in user works at; 403 for a user with none. */
    private static JsonObject ownStand(Store store, JsonObject user) {
        JsonObject stand = store.find("stands", "user_id", user.get("id").getAsInt());
        if (stand == null)
            throw new ApiError(403, "Apenas expositores podem coletar leads.");
        return stand;
    }

    /** The stand's external leads, newest first. */
    private static List<JsonObject> externalLeads(Store store, JsonObject stand) {
        List<JsonObject> leads = new ArrayList<>();
        for (JsonElement e : store.list("external_leads"))
            if (e.getAsJsonObject().get("stand_id").equals(stand.get("id")))
                leads.add(0, e.getAsJsonObject());
        return leads;
    }

    /** A lead from a MiniExternalLead body: the badge's ticket must exist and not be a lead of the stand yet. */
    private static JsonObject createExternalLead(Store store, JsonObject stand, JsonObject body) {
        String code = body.has("ticket_code") && !body.get("ticket_code").isJsonNull()
                ? body.get("ticket_code").getAsString().trim() : null;
        JsonObject ticket = store.find("badges", "code", code);
        if (ticket == null)
            throw new ApiError(404, "Ingresso não encontrado: " + code);
        for (JsonObject lead : externalLeads(store, stand))
            if (lead.get("code").getAsString().equals(code))
                throw new ApiError(422, ticket.get("name").getAsString() + " já está entre os seus leads.");
        Date date = appDate(body.has("date") && !body.get("date").isJsonNull() ? body.get("date").getAsString() : null);
        JsonObject user = new JsonObject();
        user.add("name", ticket.get("name"));
        user.add("attributes", ticket.get("attributes"));
        JsonObject lead = new JsonObject();
        lead.addProperty("id", store.nextId("external_leads"));
        lead.add("stand_id", stand.get("id"));
        lead.addProperty("code", code);
        lead.addProperty("date", format("dd/MM", date));
        lead.addProperty("hour", format("HH:mm", date));
        lead.addProperty("rate", rate(body.has("rate") ? body.get("rate").getAsString() : null));
        lead.addProperty("description", body.has("description") && !body.get("description").isJsonNull()
                ? body.get("description").getAsString() : "");
        lead.add("user", user);
        store.list("external_leads").add(lead);
        return lead;
    }

    /** A rating from 1 to 5; 422 otherwise. */
    private static int rate(String rate) {
        try {
            int value = Integer.parseInt(rate);
            if (value >= 1 && value <= 5)
                return value;
        } catch (NumberFormatException e) {
            // falls through to the error
        }
        throw new ApiError(422, "Avalie o lead de 1 a 5 estrelas.");
    }

    /** The moment the app wrote (a lead kept offline keeps its capture time); now when absent or unreadable. */
    private static Date appDate(String date) {
        try {
            return date != null ? new SimpleDateFormat(APP_DATE, Locale.US).parse(date) : new Date();
        } catch (ParseException e) {
            return new Date();
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static List<JsonObject> page(List<JsonObject> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }
}
