/*
 * Exercises the engagement screens (quizzes, link lists, pools and startups, rankings, the points
 * statement, referral codes and the reward modal) with Robolectric against the server that AppTest
 * starts, plus direct API calls. Most tests create a fresh user with newUser, which appends a
 * record to the server's store under its lock and signs in through the API, so no test sees
 * another's answers or points. Screens are reached through the drawer, or started from intents
 * with start and next, and are laid out on a 1080 by 5000 surface so lists bind their rows.
 * Answers come on OkHttp threads, so checks poll through waitFor or waitText, which lays the
 * screen out again before each read, and settle idles for one second.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import br.com.beltebex.project.API.Expositor_API;
import br.com.beltebex.project.API.Quiz_API;
import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.API.Ticket_API;
import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Activity.Pages.AppBaseActivity;
import br.com.beltebex.project.Activity.Pages.ExtraMenuActivity;
import br.com.beltebex.project.Activity.Pages.InfosActivity;
import br.com.beltebex.project.Activity.Pages.MyPointsCategoryActivity;
import br.com.beltebex.project.Activity.Pages.MyTicketActivity;
import br.com.beltebex.project.Activity.Pages.PoolActivity;
import br.com.beltebex.project.Activity.Pages.PoolDetailsActivity;
import br.com.beltebex.project.Activity.Pages.QuizActivity;
import br.com.beltebex.project.Activity.Pages.QuizzesActivity;
import br.com.beltebex.project.Activity.Pages.RankingTeamActivity;
import br.com.beltebex.project.Activity.Pages.StartupActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Activity.Pages.WebActivity;
import br.com.beltebex.project.Adapter.MyPoolsAdapter;
import br.com.beltebex.project.Adapter.PointsExtractAdapter;
import br.com.beltebex.project.Classes.MyPoints;
import br.com.beltebex.project.Classes.Ranking;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.PointCategory;
import br.com.beltebex.project.POJO.PointsExtract;
import br.com.beltebex.project.POJO.Pool;
import br.com.beltebex.project.POJO.RankTeam;
import br.com.beltebex.project.POJO.Resposta;
import br.com.beltebex.project.Utils.ServiceGenerator;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quizzes, link lists, pools and startups, rankings, points, referral codes and the reward modal. */
public class EngagementTest extends AppTest {

    /**
     * This static counter is shared by all tests in the class and never reset, so each newUser
     * call gets a distinct email, name and token.
     */
    private static int users;

    /** A new signed-in user of the given team with the given points, so no test sees another's answers. */
    private static JsonObject newUser(String team, int points) throws Exception {
        JsonObject u = new JsonObject();
        u.addProperty("id", server.getStore().nextId("users"));
        u.addProperty("event_id", 1);
        // ++users runs here first, so the name, the token and the login below all use the new
        // count; the third call, for example, makes engaja3 with the token tok-engaja3.
        u.addProperty("email", "engaja" + ++users + "@evento.example");
        u.addProperty("name", "Pessoa " + users);
        u.add("tokens", new JsonArray());
        u.getAsJsonArray("tokens").add("tok-engaja" + users);
        u.addProperty("team_name", team);
        u.addProperty("points", points);
        // The users list is shared with the server's threads, so the append happens under the
        // store's lock.
        synchronized (server.getStore()) {
            server.getStore().list("users").add(u);
        }
        // Signing in with the token stored in the record makes the server treat requests as coming
        // from this user.
        login(u.get("email").getAsString(), "tok-engaja" + users);
        // The returned object is the one added to the store, so tests read its points after the
        // server has changed them.
        return u;
    }

    /** Signs in and caches the profile, as the login does before the drawer screens. */
    private static void login(String email, String token) throws Exception {
        signIn(email, token);
        // The profile is fetched from the API with the new token and cached, as after a real
        // login, so drawer screens find a profile.
        Authentication.setAuthenticated(context(), call(ServiceGenerator.retrofit(Usuario.class)
                .create(Usuario_API.class).GetUserAuthenticated(ServiceGenerator.getHeaders(context()))).body());
    }

    /**
     * Sums every user's points under the lock; with users at 40, 30 and 20 it returns 90, so
     * giving a new user 91 beats any single user and any team total.
     */
    private static int allPoints() {
        int sum = 0;
        synchronized (server.getStore()) {
            for (com.google.gson.JsonElement u : server.getStore().list("users"))
                sum += u.getAsJsonObject().get("points").getAsInt();
        }
        return sum;
    }

    /** Taps the drawer item of the function and starts the screen it opens. */
    private static Activity drawer(int functionId) throws Exception {
        // InfosActivity hosts the drawer here, and start also lays it out.
        AppBaseActivity host = start(new Intent(context(), InfosActivity.class));
        NavigationView nav = host.findViewById(R.id.navigation_view);
        waitFor(() -> nav.getMenu().findItem(functionId) != null);
        host.onMenuItemClick(nav.getMenu().findItem(functionId));
        return next(host);
    }

    private static Activity next(Activity from) throws Exception {
        // Builds whatever activity the last recorded intent names.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Starts the screen and lays it out, as the first frame does on a device (the drawer header too). */
    private static <T extends Activity> T start(Intent it) throws Exception {
        // The class comes from the intent's component name, so any screen intent works; the cast
        // is unchecked.
        T a = Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        layout(a);
        return a;
    }

    private static void layout(Activity a) {
        // A 5000-pixel-tall surface lets long lists bind many rows without scrolling.
        layOut(a.getWindow().getDecorView(), 1080, 5000);
    }

    private static void click(RecyclerView rv, int position, int childId) {
        // The list is laid out first, because a row that has not been laid out has no view holder
        // to click.
        layOut(rv, 1080, 5000);
        // childId 0 clicks the row itself; any other id clicks that child view inside the row.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
    }

    private static void waitText(Activity a, String text) throws Exception {
        waitFor(() -> {
            // The screen is laid out on every poll, so rows bound after new data arrive count as
            // shown text.
            layout(a);
            return texts(a).contains(text);
        });
    }

    private static <T> Response<T> call(retrofit2.Call<T> call) throws Exception {
        // execute runs synchronously on the test thread, and callers check the code or the body.
        return call.execute();
    }

    @Test
    public void quizAnsweredFromTheListScoresAndComesBackAnswered() throws Exception {
        // The user starts with zero points, so the final 10 can only come from this quiz.
        JsonObject me = newUser("Azul", 0);
        Activity list = drawer(8);
        waitText(list, "Quiz da abertura");
        RecyclerView rv = list.findViewById(R.id.rv_expositores);
        click(rv, 0, 0);
        // The quiz is started for a result, which the list later uses to refresh.
        Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity quiz = start(it);
        assertTrue(texts(quiz).contains("1 / 2"));

        click((RecyclerView) quiz.findViewById(R.id.rv_respostas), 0, 0); // "2019", right
        // Advancing the clock by a second lets the delayed result modal appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("+10pts", ((TextView) quiz.findViewById(R.id.tv_correct_pontos)).getText().toString());
        quiz.findViewById(R.id.bt_correct_close_modal).performClick();
        // Closing the correct-answer modal moves on to the second question.
        assertTrue(texts(quiz).contains("2 / 2"));
        click((RecyclerView) quiz.findViewById(R.id.rv_respostas), 0, 0); // "Dois", wrong
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.modal_incorrect).getVisibility());
        quiz.findViewById(R.id.bt_incorrect_close_modal).performClick();
        // Closing the wrong-answer modal on the last question finishes the quiz.
        assertTrue(quiz.isFinishing());
        // The second answer reached the store and points stand at exactly 10, so the right answer
        // scored and the wrong one did not.
        waitFor(() -> server.getStore().list("quiz_answers").toString().contains("\"question_id\":12")
                && me.get("points").getAsInt() == 10);

        // Returning RESULT_OK to the list makes it reload and mark the quiz as answered.
        shadowOf(list).receiveResult(it, Activity.RESULT_OK, null);
        waitText(list, "Respondido");
    }

    @Test
    public void quizListWithoutItsFirstFetchTakesAQuizResultCalmly() throws Exception {
        JsonObject me = newUser("Azul", 0);
        signIn(me.get("email").getAsString(), "tok-errado"); // the first fetch is refused
        QuizzesActivity list = start(new Intent(context(), QuizzesActivity.class));
        waitFor(() -> list.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        // The right token is restored, so the reload that the result starts can succeed.
        signIn(me.get("email").getAsString(), me.getAsJsonArray("tokens").get(0).getAsString());
        list.onActivityResult(1998, Activity.RESULT_OK, null); // a quiz answered meanwhile
        settle();
        // The list must stay open even though a result arrived before any list had loaded.
        assertFalse(list.isFinishing());
    }

    /** Lets a second of answers in. */
    private static void settle() throws Exception {
        // The condition becomes true only after one second, so waitFor idles the main looper for
        // that long.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void wrongAnswerScoresNothingAndAQuestionIsAnsweredOnce() throws Exception {
        JsonObject me = newUser("Azul", 0);
        Quiz_API api = ServiceGenerator.retrofit(Resposta.class).create(Quiz_API.class);
        Resposta wrong = new Resposta();
        wrong.choice_id = "212";
        // The first answer is accepted but scores nothing.
        assertTrue(call(api.Answers(ServiceGenerator.getHeaders(context()), wrong)).isSuccessful());
        assertEquals(0, me.get("points").getAsInt());

        Resposta right = new Resposta();
        right.choice_id = "211";
        // A second answer to the same question is refused with 422 even though the choice is
        // right, and points stay at 0.
        assertEquals(422, call(api.Answers(ServiceGenerator.getHeaders(context()), right)).code());
        assertEquals(0, me.get("points").getAsInt());
        assertTrue(call(api.GetById(ServiceGenerator.getHeaders(context()), "2")).body().Respondido);

        // Opened again by its id (QR code, notification), the answered quiz closes without a question.
        Activity again = start(new Intent(context(), QuizActivity.class).putExtra("quiz_id", "2"));
        waitFor(again::isFinishing);
        // The answered quiz finishes with RESULT_OK, and no question text was ever filled in.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("", ((TextView) again.findViewById(R.id.tv_pergunta)).getText().toString());
    }

    @Test
    public void pollListOpensTheTappedLink() throws Exception {
        newUser("Azul", 0);
        Activity polls = drawer(20);
        waitText(polls, "Enquete: próximo tema");
        // Row 1 opens WebActivity with that poll's URL, which is matched in the extras' string
        // form without naming the key.
        click((RecyclerView) polls.findViewById(R.id.rv_polls), 1, 0);
        Intent web = shadowOf(polls).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains("https://company.example/evento/enquete/2"));
    }

    @Test
    public void extraLinkListsShowTheirLinks() throws Exception {
        newUser("Azul", 0);
        // InfosActivity lists its links itself.
        Activity infos = start(new Intent(context(), InfosActivity.class));
        waitText(infos, "Hotéis parceiros");
        click((RecyclerView) infos.findViewById(R.id.rv_polls), 0, 0);
        // The first row's link goes into the started intent's extras.
        assertTrue(shadowOf(infos).getNextStartedActivity().getExtras().toString().contains("como-chegar"));

        Bundle bundle = new Bundle();
        // The bundle carries the endpoint path from which the extra menu screen loads its list.
        bundle.putString(AppBaseActivity.KEY_END_POINT, "users/lista_botoes_3.json");
        Intent it = new Intent(context(), ExtraMenuActivity.class).putExtra(AppBaseActivity.KEY_BUNDLE, bundle);
        Activity extra = start(it);
        waitText(extra, "Programação em PDF");
    }

    @Test
    public void myPoolsOpenThePoolItsTabsAndDetails() throws Exception {
        // This seeded user has pools to show, and is signed in with the profile fetched.
        login("diego@evento.example", "tok-diego");
        Activity pools = drawer(59);
        waitText(pools, "Fundo Sementes");
        // A pool in the store that this user does not have is left out of the list.
        assertFalse(texts(pools).contains("Fundo Restrito"));
        // pool_cell is the tappable part of the row.
        click((RecyclerView) pools.findViewById(R.id.rv_pools), 0, R.id.pool_cell);
        Activity pool = next(pools);
        // The formatted return figure appearing shows that the pool's data has arrived.
        waitText(pool, "+26,67%");
        assertEquals("2º tri 2019", newestDrawn(pool));
        XAxis startups = ((HorizontalBarChart) pool.findViewById(R.id.horizontal_bar_chart)).getXAxis();
        assertEquals("Agrotech", startups.getFormattedLabel(0.5f)); // centred on the first group's bars

        // The startups tab lists the pool's startups, and its first row opens StartupActivity.
        pool.findViewById(R.id.bt_startups).performClick();
        waitText(pool, "Saúde Já");
        click((RecyclerView) pool.findViewById(R.id.rv_startups), 0, R.id.pool_cell);
        assertEquals(StartupActivity.class.getName(),
                shadowOf(pool).getNextStartedActivity().getComponent().getClassName());

        // Going back to the dashboard tab shows the details button, which starts
        // PoolDetailsActivity.
        pool.findViewById(R.id.bt_dashboard).performClick();
        pool.findViewById(R.id.bt_tap_to_see_details).performClick();
        // The screen is kept as a controller so the test can pause, stop and resume it later.
        ActivityController<PoolDetailsActivity> screen = Robolectric.buildActivity(PoolDetailsActivity.class,
                shadowOf(pool).getNextStartedActivity()).setup();
        Activity details = screen.get();
        waitText(details, "1,27x");
        assertEquals("2º tri 2019", newestDrawn(details));
        waitText(details, "66.7%"); // Agrotech's share of the investment

        screen.get().onPointClick("2019-1"); // the first period's point, then the app goes to the background
        // Stopping and saving state mirrors a trip to the background, and the loop delivers the
        // late figures then; anything thrown there fails the test.
        screen.pause().stop().saveInstanceState(new Bundle());
        for (int i = 0; i < 20; i++) { // its figures come back meanwhile
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On return, the point selected before leaving shows its period label.
        screen.start().resume();
        waitText(details, "1º tri 2019");
    }

    @Test
    public void poolLeftBeforeItsDetailsCameShowsNoError() throws Exception {
        login("diego@evento.example", "tok-diego");
        signIn("diego@evento.example", "tok-errado"); // the details are refused
        // The details request is refused, and the screen is destroyed right after create.
        Robolectric.buildActivity(PoolActivity.class, new Intent(context(), PoolActivity.class).putExtra("poolId", 1))
                .create().destroy();
        settle();
        // A second later, no dialog has been shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The period under the line chart's last point (x 1 of the seed's two periods). */
    private static String newestDrawn(Activity a) {
        return ((LineChart) a.findViewById(R.id.line_chart)).getXAxis().getFormattedLabel(1);
    }

    @Test
    public void startupDetailShowsItsFiguresAndOtherPoolsStayHidden() throws Exception {
        login("diego@evento.example", "tok-diego");
        Intent it = new Intent(context(), StartupActivity.class).putExtra("startupId", 1);
        Activity startup = start(it);
        // The startup's return figure appearing shows that its data loaded.
        waitText(startup, "+50,00%");
        assertTrue(texts(startup).contains("Agrotech"));

        Intent hidden = new Intent(context(), StartupActivity.class).putExtra("startupId", 3);
        // Startup 3 belongs to a pool this user cannot see.
        start(hidden);
        // String.valueOf turns a missing toast's null into "null", so the comparison simply fails
        // and polling continues.
        waitFor(() -> "Fundo não encontrado.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rankingListsPeopleByPointsAndOpensAProfile() throws Exception {
        JsonObject me = newUser("Laranja", allPoints() + 1); // tops people and teams
        Activity ranking = drawer(13);
        waitText(ranking, me.get("name").getAsString());
        // tv_nome1 is the first-place slot.
        assertEquals(me.get("name").getAsString(), ((TextView) ranking.findViewById(R.id.tv_nome1)).getText().toString());
        click((RecyclerView) ranking.findViewById(R.id.rv_ranking), 0, 0);
        Intent profile = shadowOf(ranking).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the tapped user's id under usuarioId.
        assertEquals(me.get("id").getAsInt(), profile.getIntExtra("usuarioId", 0));

        Activity teams = start(new Intent(context(), RankingTeamActivity.class));
        // Team ranking: the new user alone holds more points than all the others together, so the
        // team Laranja leads.
        waitFor(() -> "Laranja".contentEquals(((TextView) teams.findViewById(R.id.tv_nome1)).getText()));
    }

    @Test
    public void rankingOrdersByPointsWithTiesSharingAPlace() throws Exception {
        // Two new users share the top score, so the places read 1, 1, 3: tied users share a place
        // and the next place skips past both, as in points 91, 91, 40 giving places 1, 1, 3.
        int top = allPoints() + 1;
        newUser("Laranja", top);
        newUser("Azul", top);
        List<Ranking> people = call(ServiceGenerator.retrofit().create(Ranking_API.class)
                .GetRanking(ServiceGenerator.getHeaders(context()))).body();
        for (int i = 1; i < people.size(); i++)
            assertTrue(people.get(i - 1).Pontos >= people.get(i).Pontos);
        assertEquals(1, people.get(0).Colocacao);
        assertEquals(1, people.get(1).Colocacao);
        assertEquals(3, people.get(2).Colocacao);

        List<RankTeam> teams = call(ServiceGenerator.retrofit().create(Ranking_API.class)
                .GetRankingTeam(ServiceGenerator.getHeaders(context()))).body();
        for (int i = 1; i < teams.size(); i++)
            assertTrue(teams.get(i - 1).Pontos >= teams.get(i).Pontos);
        // Only the signed-in user's team, Azul (the user created last), is marked Dono.
        for (RankTeam t : teams)
            assertEquals("Azul".equals(t.Titulo), t.Dono);
    }

    @Test
    public void myPointsShowTheStatementAndACategory() throws Exception {
        login("ana@evento.example", "tok-ana");
        // Reading QR code 1 first adds the entry that the statement then shows.
        call(ServiceGenerator.retrofit().create(Expositor_API.class).ReadQRCode(ServiceGenerator.getHeaders(context()), "1"));
        Activity points = drawer(60);
        waitText(points, "QR Code 1");
        assertTrue(texts(points).contains("+10 pontos"));
        // For this user the current and all-time point counts show the same text.
        assertEquals(((TextView) points.findViewById(R.id.current_points)).getText().toString(),
                ((TextView) points.findViewById(R.id.all_points)).getText().toString());
        RecyclerView categories = points.findViewById(R.id.rv_categories);
        click(categories, 1, R.id.cell); // QR Codes
        Intent it = shadowOf(points).getNextStartedActivity();
        // A type string extra tells the category screen which entries to list.
        assertEquals("qrcode", it.getStringExtra("type"));
        Activity category = start(it);
        waitText(category, "QR Code 1");
        assertTrue(texts(category).contains("Estande Beltebex"));
        // Entries of other types are left out of the category view.
        assertFalse(texts(category).contains("Primeiro acesso"));
        assertEquals("110", ((TextView) category.findViewById(R.id.all_points)).getText().toString());
    }

    @Test
    public void statementPagesAreInsertedAndPoolRowsRebindCleanly() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter starts with one entry and a null category list, and then a page of two
        // entries is appended.
        PointsExtractAdapter statement = new PointsExtractAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(new PointsExtract())),
                new MyPoints(), (List<PointCategory>) null);
        final int[] inserted = {0};
        statement.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        statement.addList(new java.util.ArrayList<>(java.util.Arrays.asList(new PointsExtract(), new PointsExtract())));
        // addList signals an insertion of exactly the two new entries rather than a full data
        // change, which would not reach onItemRangeInserted.
        assertEquals(2, inserted[0]);

        // A pool without a logo, bound where one with a logo was, shows the no-logo box.
        Pool logo = new Pool(), none = new Pool();
        logo.Name = "Com logo";
        logo.Logo = host.getString(R.string.base_url) + "images/produto.png";
        none.Name = "Sem logo";
        RecyclerView.Adapter pools = new MyPoolsAdapter(host, java.util.Arrays.asList(logo, none));
        // One holder is bound twice, first with the logo and then without, as a recycled row would
        // be.
        RecyclerView.ViewHolder row = pools.createViewHolder(new android.widget.FrameLayout(host), 0);
        pools.bindViewHolder(row, 0);
        pools.bindViewHolder(row, 1);
        // The second bind has to hide the picture frame that the first bind showed.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.frame_picture).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.no_logo).getVisibility());
    }

    @Test
    public void aRefusedPageOfACategoryIsAskedForAgain() throws Exception {
        JsonObject me = newUser("Azul", 0);
        synchronized (server.getStore()) {
            // Twelve qrcode entries of 5 points each are added under the store's lock, with
            // zero-padded descriptions from "Código 01" to "Código 12".
            for (int i = 1; i <= 12; i++) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", server.getStore().nextId("point_entries"));
                entry.add("user_id", me.get("id"));
                entry.addProperty("type", "qrcode");
                entry.addProperty("points", 5);
                entry.addProperty("description", String.format("Código %02d", i));
                entry.addProperty("date", "18/12/2026");
                entry.addProperty("hour", "10:00");
                server.getStore().list("point_entries").add(entry);
            }
        }
        Activity category = Robolectric.buildActivity(MyPointsCategoryActivity.class,
                new Intent(context(), MyPointsCategoryActivity.class).putExtra("type", "qrcode")).setup().get();
        RecyclerView rv = category.findViewById(R.id.rv_points_extract);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11); // a page and the loader

        signIn(me.get("email").getAsString(), "tok-errado"); // the second page is refused
        // Scrolling to the loader row asks for the next page, which the wrong token gets refused.
        rv.scrollToPosition(10);
        waitFor(() -> rv.findViewHolderForAdapterPosition(10) != null);
        settle();

        signIn(me.get("email").getAsString(), me.getAsJsonArray("tokens").get(0).getAsString());
        // With the right token back, the loop scrolls up and down at most six times and stops as
        // soon as the entry is shown.
        for (int i = 0; i < 6 && !texts(rv).contains("Código 01"); i++) { // the reader scrolls up and down
            rv.scrollToPosition(0);
            settle();
            rv.scrollBy(0, rv.getHeight());
            settle();
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            settle();
        }
        // This entry only shows once the refused page has been asked for again.
        assertTrue(texts(rv).contains("Código 01"));
    }

    @Test
    public void redeemedCodeShowsTheRewardAndScoresBoth() throws Exception {
        JsonObject me = newUser("Azul", 0);
        JsonObject ana = server.getStore().userById(1);
        // The code owner's points are read first so the gain of 20 can be measured.
        int anaPoints = ana.get("points").getAsInt();
        Activity ticket = drawer(55);
        ((EditText) ticket.findViewById(R.id.et_ticket_code)).setText("ana123");
        ticket.findViewById(R.id.bt_verify_code).performClick();
        // The reward modal is a Dialog, and ShadowDialog tracks the latest one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog modal = ShadowDialog.getLatestDialog();
        String shown = texts(modal.getWindow().getDecorView());
        // The first argument prints the modal's texts if the check fails.
        assertTrue(shown, shown.contains("+30pts") && shown.contains("Ana Souza"));
        modal.findViewById(R.id.modal_button).performClick();
        assertFalse(modal.isShowing());
        // Redeeming gave this user 30 points and the code's owner 20.
        assertEquals(30, me.get("points").getAsInt());
        assertEquals(anaPoints + 20, ana.get("points").getAsInt());
    }

    @Test
    public void codeRedeemedTwiceIsRefused() throws Exception {
        newUser("Azul", 0);
        Ticket_API api = ServiceGenerator.retrofit().create(Ticket_API.class);
        HashMap<String, String> code = new HashMap<>();
        code.put("code", "ANA123");
        // The other test typed the code in lower case and this one in upper case, and both are
        // accepted.
        assertTrue(call(api.validateTicket(ServiceGenerator.getHeaders(context()), code)).isSuccessful());
        // A second redemption by the same user is refused with 422, and an unknown code gives 404.
        assertEquals(422, call(api.validateTicket(ServiceGenerator.getHeaders(context()), code)).code());
        code.put("code", "NAOEXISTE");
        assertEquals(404, call(api.validateTicket(ServiceGenerator.getHeaders(context()), code)).code());
        int before = call(ServiceGenerator.retrofit().create(Usuario_API.class)
                .getMyPoints(ServiceGenerator.getHeaders(context()), 1)).body().CurrentPoints;
        // The refused attempts added nothing, so current points stay at the 30 from the first
        // redemption.
        assertEquals(30, before);
    }

    @Test
    public void myTicketIsShownCopiedAndShared() throws Exception {
        newUser("Azul", 0);
        Activity mine = drawer(56);
        TextView code = mine.findViewById(R.id.tv_ticket_code);
        // The ticket code has six characters, so length 6 means it has arrived.
        waitFor(() -> code.getText().length() == 6);
        mine.findViewById(R.id.ll_ticket_code_area).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code area copies the code to the clipboard.
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        mine.findViewById(R.id.bt_share_code).performClick();
        Intent chooser = shadowOf(mine).getNextStartedActivity();
        // Sharing starts a chooser that wraps the send intent under EXTRA_INTENT, and the text
        // there contains the code followed by a period.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code.getText() + "."));

        // The same code comes back.
        Activity again = drawer(56);
        // A second visit from the drawer shows the same code, so the server returns the same code
        // each time.
        waitFor(() -> code.getText().toString().equals(((TextView) again.findViewById(R.id.tv_ticket_code)).getText().toString()));

        // Without the ticket, copy and share wait for it.
        server.stop();
        // Nulling the static field lets the next test's startServer start a fresh server.
        server = null;
        Activity offline = start(new Intent(context(), MyTicketActivity.class));
        // The progress bar hides once the failed load ends.
        waitFor(() -> offline.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        offline.findViewById(R.id.ll_ticket_code_area).performClick();
        offline.findViewById(R.id.bt_share_code).performClick();
        // With no code loaded, neither the copy tap nor the share tap started an activity.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
