/*
 * Stand-in server (not the event's real backend): engagement endpoints (Quiz_API quizzes and
 * answers, Poll_API link lists, Ranking_API people and team rankings, Usuario_API points statement,
 * Ticket_API referral codes, Pools_API investment pools and startups). Points are kept per user and
 * category in "point_entries"; a user's "points" is their balance, which the rankings order by.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Router.ApiError;
import server.Router.Request;

final class EngagementRoutes {

    /** Statement entries a page of /users/user_points holds. */
    private static final int PAGE_SIZE = 10;
    /** What a new referral code gives whoever redeems it, and its owner. */
    private static final int TICKET_POINTS = 30, TICKET_OWNER_POINTS = 20;
    private static final String DOWNLOAD_URL = "https://company.example/evento/app";

    private EngagementRoutes() {
    }

    static void register(Router r, final Store store) {

        // ---- quizzes ----

        r.on("GET", "/users/quizzes.json", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement q : store.list("quizzes"))
                out.add(quiz(store, q.getAsJsonObject(), req.user));
            return out;
        });

        r.on("GET", "/users/quizzes/{id}.json", req -> {
            JsonObject quiz = store.find("quizzes", "id", req.params.get("id"));
            if (quiz == null)
                throw new ApiError(404, "Quiz não encontrado.");
            return quiz(store, quiz, req.user);
        });

        r.on("POST", "/users/answers.json", req -> {
            String choiceId = req.string("choice_id");
            for (JsonElement q : store.list("quizzes"))
                for (JsonElement question : q.getAsJsonObject().getAsJsonArray("questions"))
                    for (JsonElement c : question.getAsJsonObject().getAsJsonArray("choices")) {
                        JsonObject choice = c.getAsJsonObject();
                        if (!choice.get("id").getAsString().equals(choiceId))
                            continue;
                        int questionId = question.getAsJsonObject().get("id").getAsInt();
                        if (answer(store, req.user, questionId) != null)
                            throw new ApiError(422, "Você já respondeu esta pergunta.");
                        JsonObject answer = new JsonObject();
                        answer.add("user_id", req.user.get("id"));
                        answer.addProperty("question_id", questionId);
                        answer.add("choice_id", choice.get("id"));
                        store.list("quiz_answers").add(answer);
                        if (choice.get("correct").getAsBoolean())
                            award(store, req.user, "answer", q.getAsJsonObject().get("points").getAsInt(),
                                    "Resposta certa: " + q.getAsJsonObject().get("title").getAsString());
                        return new Router.Reply(201, null);
                    }
            throw new ApiError(404, "Resposta não encontrada.");
        }).root("answer");

        // ---- link lists ----

        r.on("GET", "/users/lista_botoes_{n}.json", req -> {
            JsonObject lists = store.map("link_lists");
            return lists.has(req.params.get("n")) ? lists.get(req.params.get("n")) : new JsonArray();
        });

        r.on("GET", "/users/extra_menus.json", req -> store.list("extra_menus"));

        // ---- rankings and points ----

        r.on("GET", "/users/rankings.json", req -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement e : store.list("users"))
                users.add(e.getAsJsonObject());
            users.sort(Comparator.comparingInt((JsonObject u) -> -Store.points(u))
                    .thenComparing(u -> u.get("name").getAsString()));
            JsonArray out = new JsonArray();
            for (JsonObject u : users) {
                JsonObject row = new JsonObject();
                row.add("user_id", u.get("id"));
                row.add("name", u.get("name"));
                row.add("avatar", u.get("avatar"));
                row.addProperty("points", Store.points(u));
                row.addProperty("rank", store.rankOf(u));
                out.add(row);
            }
            return out;
        });

        r.on("GET", "/users/ranking_team.json", req -> {
            List<JsonObject> teams = new ArrayList<>();
            for (JsonElement e : store.list("teams")) {
                JsonObject team = e.getAsJsonObject().deepCopy();
                String name = team.get("team_name").getAsString();
                int points = 0;
                for (JsonElement u : store.list("users"))
                    if (u.getAsJsonObject().has("team_name")
                            && name.equals(u.getAsJsonObject().get("team_name").getAsString()))
                        points += Store.points(u.getAsJsonObject());
                team.addProperty("points", points);
                team.addProperty("user_team", req.user.has("team_name")
                        && name.equals(req.user.get("team_name").getAsString()));
                teams.add(team);
            }
            teams.sort(Comparator.comparingInt(t -> -t.get("points").getAsInt()));
            JsonArray out = new JsonArray();
            teams.forEach(out::add);
            return out;
        });

        r.on("GET", "/users/point_types", req -> store.list("point_types"));

        r.on("GET", "/users/user_points", req -> {
            String type = req.query("type");
            List<JsonObject> entries = new ArrayList<>();
            int sum = 0;
            for (JsonElement e : store.list("point_entries")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.get("user_id").equals(req.user.get("id"))
                        && (type == null || type.equals(entry.get("type").getAsString()))) {
                    entries.add(0, entry);
                    sum += entry.get("points").getAsInt();
                }
            }
            int from = (Math.max(req.queryInt("page", 1), 1) - 1) * PAGE_SIZE;
            JsonArray history = new JsonArray();
            for (int i = from; i < Math.min(from + PAGE_SIZE, entries.size()); i++) {
                JsonObject row = entries.get(i).deepCopy();
                row.addProperty("info", "+" + row.get("points").getAsInt() + " pontos");
                history.add(row);
            }
            JsonObject out = new JsonObject();
            out.addProperty("current_points", Store.points(req.user));
            out.addProperty("all_points", sum);
            out.add("history", history);
            return out;
        });

        // ---- referral codes ----

        r.on("GET", "/users/ticket", req -> {
            JsonObject ticket = store.find("tickets", "owner_id", req.user.get("id").getAsInt());
            if (ticket == null) {
                ticket = new JsonObject();
                ticket.addProperty("id", store.nextId("tickets"));
                ticket.addProperty("code", newCode(store));
                ticket.add("owner_id", req.user.get("id"));
                ticket.addProperty("points", TICKET_POINTS);
                ticket.addProperty("owner_points", TICKET_OWNER_POINTS);
                ticket.addProperty("download_url", DOWNLOAD_URL);
                store.list("tickets").add(ticket);
            }
            return ticket;
        });

        r.on("POST", "/users/ticket", req -> {
            String code = req.string("code") == null ? "" : req.string("code").trim().toUpperCase();
            JsonObject ticket = store.find("tickets", "code", code);
            if (ticket == null)
                throw new ApiError(404, "Código inválido.");
            JsonObject owner = store.userById(ticket.get("owner_id").getAsInt());
            if (owner == req.user)
                throw new ApiError(422, "Você não pode resgatar o seu próprio código.");
            for (JsonElement e : store.list("ticket_redemptions"))
                if (e.getAsJsonObject().get("user_id").equals(req.user.get("id"))
                        && e.getAsJsonObject().get("ticket_id").equals(ticket.get("id")))
                    throw new ApiError(422, "Você já resgatou este código.");
            JsonObject redemption = new JsonObject();
            redemption.add("user_id", req.user.get("id"));
            redemption.add("ticket_id", ticket.get("id"));
            store.list("ticket_redemptions").add(redemption);
            award(store, req.user, "ticket", ticket.get("points").getAsInt(), "Código " + code);
            award(store, owner, "ticket", ticket.get("owner_points").getAsInt(),
                    "Indicação de " + req.user.get("name").getAsString());
            JsonObject out = ticket.deepCopy();
            JsonObject ownerOut = new JsonObject();
            ownerOut.add("id", owner.get("id"));
            ownerOut.add("name", owner.get("name"));
            ownerOut.add("avatar", owner.get("avatar"));
            out.add("owner", ownerOut);
            return out;
        });

        // ---- investment pools ----

        r.on("GET", "/users/pools", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("pools"))
                if (e.getAsJsonObject().getAsJsonArray("members").contains(req.user.get("id")))
                    out.add(summary(e.getAsJsonObject(), startups(store, e.getAsJsonObject())));
            return out;
        });

        r.on("GET", "/users/pools/{id}", req -> {
            JsonObject pool = pool(store, req, req.paramInt("id"));
            return details(pool, startups(store, pool), req.query("time"));
        });

        r.on("GET", "/users/startups", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : startups(store, pool(store, req, req.queryInt("pool_id", 0)))) {
                List<JsonObject> one = new ArrayList<>();
                one.add(s);
                out.add(summary(s, one));
            }
            return out;
        });

        r.on("GET", "/users/startups/{id}", req -> {
            JsonObject startup = store.find("startups", "id", req.paramInt("id"));
            if (startup == null)
                throw new ApiError(404, "Startup não encontrada.");
            pool(store, req, startup.get("pool_id").getAsInt());
            List<JsonObject> one = new ArrayList<>();
            one.add(startup);
            return details(startup, one, req.query("time"));
        });
    }

    /** Adds points to the user's balance and a statement entry of the category. */
    static void award(Store store, JsonObject user, String type, int points, String description) {
        user.addProperty("points", Store.points(user) + points);
        Date now = new Date();
        JsonObject entry = new JsonObject();
        entry.addProperty("id", store.nextId("point_entries"));
        entry.add("user_id", user.get("id"));
        entry.addProperty("type", type);
        entry.addProperty("points", points);
        entry.addProperty("description", description);
        entry.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(now));
        entry.addProperty("hour", new SimpleDateFormat("HH:mm").format(now));
        store.list("point_entries").add(entry);
    }

    /** The quiz as the user sees it: answered once every question has the user's answer. */
    private static JsonObject quiz(Store store, JsonObject quiz, JsonObject user) {
        JsonObject out = quiz.deepCopy();
        boolean answered = true;
        for (JsonElement question : quiz.getAsJsonArray("questions"))
            answered &= answer(store, user, question.getAsJsonObject().get("id").getAsInt()) != null;
        out.addProperty("answered", answered);
        return out;
    }

    private static JsonObject answer(Store store, JsonObject user, int questionId) {
        for (JsonElement e : store.list("quiz_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("user_id").equals(user.get("id")) && a.get("question_id").getAsInt() == questionId)
                return a;
        }
        return null;
    }

    private static String newCode(Store store) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        while (code.length() == 0 || store.find("tickets", "code", code) != null) {
            code.setLength(0);
            for (int i = 0; i < 6; i++)
                code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    /** A pool the user invests in; 404 for any other. */
    private static JsonObject pool(Store store, Request req, int id) {
        JsonObject pool = store.find("pools", "id", id);
        if (pool == null || !pool.getAsJsonArray("members").contains(req.user.get("id")))
            throw new ApiError(404, "Fundo não encontrado.");
        return pool;
    }

    private static List<JsonObject> startups(Store store, JsonObject pool) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("startups"))
            if (e.getAsJsonObject().get("pool_id").equals(pool.get("id")))
                out.add(e.getAsJsonObject());
        return out;
    }

    /** A row of the pools or startups list: its appreciation in the latest period. */
    private static JsonObject summary(JsonObject company, List<JsonObject> startups) {
        JsonObject out = new JsonObject();
        out.add("id", company.get("id"));
        out.add("name", company.get("name"));
        out.add("logo", company.get("logo"));
        out.add("variation", figures(startups, null).get("appreciation"));
        return out;
    }

    /**
     * The figures of a pool or startup in one period (the latest when time is null), with the
     * appreciation of every period, newest first, for the line chart.
     */
    private static JsonObject details(JsonObject company, List<JsonObject> startups, String time) {
        JsonObject out = figures(startups, time);
        for (String key : new String[]{"id", "name", "logo", "website", "note", "currency", "last_update"})
            if (company.has(key))
                out.add(key, company.get(key));
        Map<String, String> periods = new LinkedHashMap<>();
        for (JsonObject s : startups)
            for (JsonElement q : s.getAsJsonArray("quarters"))
                periods.put(q.getAsJsonObject().get("time").getAsString(),
                        q.getAsJsonObject().get("period_name").getAsString());
        List<Map.Entry<String, String>> newestFirst = new ArrayList<>(periods.entrySet());
        Collections.reverse(newestFirst);
        JsonArray chart = new JsonArray();
        for (Map.Entry<String, String> period : newestFirst) {
            JsonObject point = new JsonObject();
            point.addProperty("label", period.getValue());
            point.addProperty("time", period.getKey());
            point.add("value", figures(startups, period.getKey()).get("appreciation"));
            chart.add(point);
        }
        out.add("appreciation_chart", chart);
        return out;
    }

    /** Sums the startups' quarters of the period: investment, valuations and what the stakes are worth now. */
    private static JsonObject figures(List<JsonObject> startups, String time) {
        float invested = 0, worth = 0, initialValuation = 0, currentValuation = 0;
        String periodName = null;
        JsonArray initialChart = new JsonArray(), currentChart = new JsonArray(), bars = new JsonArray();
        for (JsonObject s : startups) {
            JsonObject quarter = null;
            for (JsonElement q : s.getAsJsonArray("quarters"))
                if (time == null || time.equals(q.getAsJsonObject().get("time").getAsString()))
                    quarter = q.getAsJsonObject();
            if (quarter == null)
                continue;
            periodName = quarter.get("period_name").getAsString();
            float investment = quarter.get("initial_investment").getAsFloat();
            float value = investment * quarter.get("current_valuation").getAsFloat()
                    / quarter.get("initial_valuation").getAsFloat();
            invested += investment;
            worth += value;
            initialValuation += quarter.get("initial_valuation").getAsFloat();
            currentValuation += quarter.get("current_valuation").getAsFloat();
            initialChart.add(slice(s, investment));
            currentChart.add(slice(s, value));
            JsonObject bar = new JsonObject();
            bar.add("label", s.get("name"));
            bar.addProperty("initial_value", investment);
            bar.addProperty("current_value", value);
            bars.add(bar);
        }
        share(initialChart, invested);
        share(currentChart, worth);
        float multiple = invested == 0 ? 0 : worth / invested;
        JsonObject out = new JsonObject();
        out.addProperty("period_name", periodName);
        out.addProperty("initial_investment", invested);
        out.addProperty("initial_valuation", initialValuation);
        out.addProperty("current_valuation", currentValuation);
        out.addProperty("current_valuation_percent",
                initialValuation == 0 ? 0 : (currentValuation / initialValuation - 1) * 100);
        out.addProperty("current_valuation_unrealized", worth);
        out.addProperty("multiple", multiple);
        out.addProperty("appreciation", invested == 0 ? 0 : (multiple - 1) * 100);
        out.addProperty("current_valuation_unrealized_percent", invested == 0 ? 0 : (multiple - 1) * 100);
        out.add("initial_value_chart", initialChart);
        out.add("current_value_chart", currentChart);
        out.add("startup_chart", bars);
        return out;
    }

    /** Turns the slices' amounts into their percent of the total, as the pie legend prints them. */
    private static void share(JsonArray slices, float total) {
        for (JsonElement slice : slices)
            slice.getAsJsonObject().addProperty("value",
                    Math.round(slice.getAsJsonObject().get("value").getAsFloat() * 1000 / total) / 10f);
    }

    private static JsonObject slice(JsonObject startup, float value) {
        JsonObject slice = new JsonObject();
        slice.add("label", startup.get("name"));
        slice.addProperty("value", value);
        slice.add("color", startup.get("color"));
        return slice;
    }
}
