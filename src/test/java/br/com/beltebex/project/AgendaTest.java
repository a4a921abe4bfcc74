/*
 * Drives the agenda screens with Robolectric against the HTTP server that AppTest starts, and
 * checks both what each screen shows and what lands in the server's store. Each test starts signed
 * in as one seeded user, with the shared place filter emptied. It then builds activities either
 * from intents that a drawer tap starts (fromDrawer) or from intents made by hand. Server answers
 * arrive on OkHttp threads, so every check on screen text or stored data goes through waitFor,
 * which idles the main looper until the condition holds. Reads of the server's data on the test
 * thread copy it under the store's lock (favoritedBy).
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import br.com.beltebex.project.API.Agenda_API;
import br.com.beltebex.project.Activity.Pages.AgendaActivity;
import br.com.beltebex.project.Activity.Pages.AgendaControllerActivity;
import br.com.beltebex.project.Activity.Pages.AnotacaoActivity;
import br.com.beltebex.project.Activity.Pages.AppBaseActivity;
import br.com.beltebex.project.Activity.Pages.AskQuestionActivity;
import br.com.beltebex.project.Activity.Pages.FilterPlacesActivity;
import br.com.beltebex.project.Activity.Pages.SpeakerActivity;
import br.com.beltebex.project.Activity.Pages.SpeakersActivity;
import br.com.beltebex.project.Activity.Pages.SplashScreenActivity;
import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.Fragments.AgendaFragment;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.TinyDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agenda: sessions, their detail, reminders, questions, speakers and notes, against the stand-in server. */
public class AgendaTest extends AppTest {

    @Before
    public void signInDiego() {
        // signIn caches the token and a user record from the server's store, and its returned
        // Authentication is then passed to setAuthenticated as well.
        Authentication.setAuthenticated(context(), signIn("diego@evento.example", "tok-diego"));
        // places is a static field, so emptying it here keeps one test's place selection from
        // leaking into the next.
        AgendaControllerActivity.places = new ArrayList<>();
    }

    // ---- browse the agenda ----

    @Test
    public void agendaShowsCategoryTabsAndNarrowsBySearchPlaceAndFavourites() throws Exception {
        // The drawer item only exists once the server's menu has arrived, and the intent it starts
        // is used to build the agenda screen.
        Intent intent = fromDrawer(4);
        // setup() runs the whole create, start, resume and visible sequence, so the tab layout and
        // its first fragment exist right after.
        AgendaControllerActivity agenda = Robolectric.buildActivity(AgendaControllerActivity.class, intent).setup().get();
        TabLayout tabs = agenda.findViewById(R.id.tab_layout);
        // Sessions load asynchronously, so a first-tab title appearing means the list is bound.
        waitFor(() -> shown(agenda).contains("Arquitetura em nuvem na prática"));
        // Tab titles come from the server's categories, and index 1 is the second tab.
        assertEquals("Workshops", tabs.getTabAt(1).getText());
        assertTrue(shown(agenda).contains("15/03/2027"));
        assertFalse(shown(agenda).contains("Oficina de dados abertos")); // the Workshops tab's

        // Waiting for a non-matching title to disappear, not just for a match to appear, proves
        // the query has been applied.
        fragment(agenda).onQueryTextSubmit("saúde");
        waitFor(() -> !shown(agenda).contains("Arquitetura em nuvem"));
        assertTrue(shown(agenda).contains("IA na saúde"));
        // An empty query restores the full list, so the place filter below is checked on its own.
        fragment(agenda).onQueryTextSubmit("");

        // The filter action starts FilterPlacesActivity for a result, which Robolectric records
        // instead of launching.
        shadowOf(agenda).clickMenuItem(R.id.action_filter);
        Intent filter = shadowOf(agenda).getNextStartedActivityForResult().intent;
        assertEquals(FilterPlacesActivity.class.getName(), filter.getComponent().getClassName());
        // This returns what the filter screen's save would return, with place 2 under "tags", so
        // only sessions at that place remain.
        shadowOf(agenda).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("tags", new ArrayList<>(Arrays.asList(2))));
        waitFor(() -> shown(agenda).contains("IA na saúde") && !shown(agenda).contains("Abertura"));

        // 0 is the value the filter screen adds for its favourites box (see the next test), so
        // only favourited sessions stay listed.
        agenda.setPlaces(new ArrayList<>(Arrays.asList(0)));
        waitFor(() -> shown(agenda).contains("Arquitetura em nuvem") && !shown(agenda).contains("IA na saúde"));

        RecyclerView rows = fragment(agenda).getView().findViewById(R.id.rv_users);
        // The session in row 1 (schedule 2) starts as a favourite, so the first tap empties its
        // favorited_by on the server and the second tap adds the user back.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_favorite).performClick();
        waitFor(() -> favoritedBy(2).size() == 0);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_favorite).performClick();
        waitFor(() -> favoritedBy(2).size() == 1);
        // Tapping the row body rather than the star opens the detail, with the whole Agenda passed
        // as a serializable extra.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(agenda).getNextStartedActivity();
        assertEquals("Arquitetura em nuvem na prática", ((Agenda) detail.getSerializableExtra("agenda")).Titulo);
    }

    @Test
    public void placeFilterScreenReturnsCheckedPlacesAndFavourites() throws Exception {
        // tagsFiltered pre-checks place 3, as when the screen reopens with a previous choice.
        Intent intent = new Intent(context(), FilterPlacesActivity.class).putExtra("tagsFiltered", new ArrayList<>(Arrays.asList(3)));
        FilterPlacesActivity filter = Robolectric.buildActivity(FilterPlacesActivity.class, intent).setup().get();
        // Places load from the server, so a name appearing means the rows are bound and can be
        // clicked.
        waitFor(() -> texts(filter).contains("Sala 3"));
        RecyclerView places = filter.findViewById(R.id.rv_tags);
        places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_tag).performClick(); // Auditório Principal
        filter.findViewById(R.id.cb_favorite).performClick();
        shadowOf(filter).clickMenuItem(R.id.action_save);
        // The checked places come back as 1 then 3, followed by 0 for the favourites box.
        assertEquals(Arrays.asList(1, 3, 0), shadowOf(filter).getResultIntent().getSerializableExtra("tags"));

        // Started without tagsFiltered, nothing is checked, so saving returns an empty list.
        FilterPlacesActivity fresh = Robolectric.buildActivity(FilterPlacesActivity.class).setup().get();
        waitFor(() -> texts(fresh).contains("Sala 3"));
        shadowOf(fresh).clickMenuItem(R.id.action_save);
        assertEquals(new ArrayList<>(), shadowOf(fresh).getResultIntent().getSerializableExtra("tags"));
    }

    // ---- session detail ----

    @Test
    public void sessionDetailShowsSpeakersAttachmentAndOpensQuestionAndSpeaker() throws Exception {
        // session fetches schedule 2 through the app's own API client, so the detail screen gets
        // the Agenda exactly as the app parses it.
        AgendaActivity detail = detail(session(2));
        String texts = texts(detail);
        assertTrue(texts.contains("Arquitetura em nuvem na prática"));
        assertTrue(texts.contains("Auditório Principal"));
        assertTrue(texts.contains("Marina Costa"));

        detail.findViewById(R.id.bt_baixarPdf).performClick();
        // The attachment button starts a view intent whose data is the PDF's URL; Robolectric
        // records it rather than opening it.
        assertEquals("https://company.example/evento/nuvem.pdf", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.bt_perguntar).performClick();
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals(AskQuestionActivity.class.getName(), ask.getComponent().getClassName());
        // The question screen takes the session id as an int inside the DATA_BUNDLE bundle, the
        // same shape that askAbout builds.
        assertEquals(2, ask.getBundleExtra("DATA_BUNDLE").getInt("scheduleId"));

        RecyclerView speakers = detail.findViewById(R.id.rv_palestrante);
        // The first speaker row opens the speaker's profile screen.
        speakers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(SpeakerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteTogglesBothWaysOnTheServer() throws Exception {
        AgendaActivity detail = detail(session(3));
        detail.findViewById(R.id.bt_favorite).performClick();
        // After the tap, the server lists id 4 among those who favourited schedule 3.
        waitFor(() -> favoritedBy(3).contains(new JsonPrimitive(4)));
        detail(session(3)).findViewById(R.id.bt_favorite).performClick(); // reopened: now a favourite
        waitFor(() -> !favoritedBy(3).contains(new JsonPrimitive(4)));
        // Fetching the session again checks that the server now reports it as no longer a
        // favourite, not only that the stored array changed.
        assertFalse(session(3).Favorito);
    }

    // ---- reminders ----

    @Test
    public void reminderFiresNotificationOpeningTheAppAndIsSetAgainAfterBoot() throws Exception {
        AgendaActivity detail = detail(session(3));
        // The bell sets an alarm and records the reminder in TinyDB's NotificationScheduler list,
        // which a later boot reads.
        detail.findViewById(R.id.bt_notification).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.getNextScheduledAlarm()); // taken off, as a reboot loses it

        // The boot broadcast lets a receiver set alarms again from the stored list, and idling the
        // looper delivers it.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the alarm queued, so fireAlarm can deliver it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3);
        assertEquals("IA na saúde", shadowOf(shown).getContentText());
        // contentIntent is a PendingIntent, and its saved intent shows that a tap goes through the
        // splash screen.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        // Once fired, the reminder is gone from the stored list and no alarm remains, so another
        // boot would not set it again.
        assertTrue(new TinyDB(context()).getListNotifyAgenda("NotificationScheduler").isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void secondTapCancelsTheReminder() throws Exception {
        AgendaActivity detail = detail(session(1));
        detail.findViewById(R.id.bt_notification).performClick();
        assertEquals(1, new TinyDB(context()).getListNotifyAgenda("NotificationScheduler").size());
        // The second tap turns the reminder off, so the list goes from one entry back to empty and
        // the alarm is cancelled.
        detail.findViewById(R.id.bt_notification).performClick();
        assertTrue(new TinyDB(context()).getListNotifyAgenda("NotificationScheduler").isEmpty());
        assertNull(shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    // ---- questions ----

    @Test
    public void questionFromTheDrawerReachesTheServer() throws Exception {
        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, fromDrawer(58)).setup().get();
        // Started from the drawer, the question screen first loads the sessions to ask about, so
        // the test waits for a title.
        waitFor(() -> texts(ask).contains("Abertura do congresso"));
        ((EditText) ask.findViewById(R.id.et_question)).setText("  Haverá gravação?  ");
        ask.findViewById(R.id.bt_send_question).performClick();
        // The success message appears only after the server accepted the post.
        waitFor(() -> ask.findViewById(R.id.question_succesful_message).getVisibility() == View.VISIBLE);
        JsonObject last = null;
        // The loop keeps the last element of schedule_questions, taken as the one just sent.
        for (JsonElement q : server.getStore().list("schedule_questions"))
            last = q.getAsJsonObject();
        // The surrounding spaces that were typed are absent from the stored message, and the
        // question went to the session the screen had selected (id 1).
        assertEquals("Haverá gravação?", last.get("message").getAsString());
        assertEquals(1, last.get("schedule_id").getAsInt());
    }

    @Test
    public void blankQuestionCannotBeSentAndClosedSessionRefusesOne() throws Exception {
        // askAbout opens the question screen for session 4 and returns once its progress bar has
        // hidden.
        AskQuestionActivity ask = askAbout(4);
        EditText question = ask.findViewById(R.id.et_question);
        question.setText("   ");
        // Whitespace alone counts as empty, so the send button stays hidden.
        assertEquals(View.GONE, ask.findViewById(R.id.bt_send_question).getVisibility());
        question.setText("Pergunta?");
        ask.findViewById(R.id.bt_send_question).performClick();
        // The server refuses questions for this session, and the screen shows the server's message
        // as a toast.
        waitFor(() -> "Esta sessão não recebe perguntas.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the question field stays on screen instead of switching to the success
        // state.
        assertEquals(View.VISIBLE, question.getVisibility());
    }

    // ---- speakers ----

    @Test
    public void speakersListSearchesAndOpensProfileWithSchedule() throws Exception {
        SpeakersActivity list = Robolectric.buildActivity(SpeakersActivity.class, fromDrawer(40)).setup().get();
        waitFor(() -> texts(list).contains("Paulo Reis"));
        assertTrue(texts(list).contains("CTO - Nuvem Tech"));
        assertFalse(texts(list).contains("Lúcia Prado")); // another group (d41)

        list.onQueryTextSubmit("nuvem");
        // Waiting for a non-matching speaker to disappear proves the query has been applied before
        // row 0 is tapped.
        waitFor(() -> !texts(list).contains("Paulo Reis"));
        RecyclerView rows = list.findViewById(R.id.rv_palestrantes);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(list).getNextStartedActivity();

        // The intent recorded from the list builds a real profile screen, so the bio and schedule
        // can be checked.
        SpeakerActivity speaker = Robolectric.buildActivity(SpeakerActivity.class, profile).setup().get();
        waitFor(() -> texts(speaker).contains("arquitetura em nuvem."));
        // The programming button loads only the sessions this speaker is in, so the opening
        // session must be absent.
        speaker.findViewById(R.id.bt_programming).performClick();
        waitFor(() -> texts(speaker).contains("Arquitetura em nuvem na prática"));
        assertFalse(texts(speaker).contains("Abertura do congresso"));

        // The same profile is opened again and destroyed before its schedule arrives, and the loop
        // idles for about a second so the late answer reaches the destroyed screen; anything
        // thrown there fails the test.
        ActivityController<SpeakerActivity> again = Robolectric.buildActivity(SpeakerActivity.class, profile).setup();
        again.get().findViewById(R.id.bt_programming).performClick(); // and leaves before the schedule comes
        again.pause().stop().destroy();
        for (int i = 0; i < 20; i++) { // the late schedule finds the screen gone
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ---- notes ----

    @Test
    public void notesLoadAndSave() throws Exception {
        // This test switches to another seeded user, whose note is already stored on the server.
        Authentication.setAuthenticated(context(), signIn("ana@evento.example", "tok-ana"));
        AnotacaoActivity notes = Robolectric.buildActivity(AnotacaoActivity.class, fromDrawer(5)).setup().get();
        EditText text = notes.findViewById(R.id.et_anotacao);
        // The note loads into the field asynchronously.
        waitFor(() -> text.getText().toString().equals("Levar cartões de visita."));
        text.setText("Levar cartões e carregador.");
        notes.findViewById(R.id.bt_salvar).performClick();
        // The save is checked in the server's store rather than in the field, which proves the
        // request went out.
        waitFor(() -> server.getStore().map("annotations").getAsJsonObject("1").get("text").getAsString()
                .equals("Levar cartões e carregador."));

        // A fresh screen with no extras loads the note again, showing that the saved text
        // persisted.
        AnotacaoActivity again = Robolectric.buildActivity(AnotacaoActivity.class).setup().get();
        EditText reloaded = again.findViewById(R.id.et_anotacao);
        waitFor(() -> reloaded.getText().toString().equals("Levar cartões e carregador."));

        // A save that can't reach the server says so.
        server.stop();
        // Nulling the static field makes the next test's startServer start a new server on the
        // same port.
        server = null;
        reloaded.setText("Levar crachá.");
        // With no server listening, the save cannot connect and the screen reports the failure as
        // a toast.
        again.findViewById(R.id.bt_salvar).performClick();
        waitFor(() -> "Não foi possivel conectar-se ao servidor, tente novamente.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** The intent a drawer item starts, tapped once the server's menu has arrived. */
    private static Intent fromDrawer(int functionId) throws Exception {
        // AnotacaoActivity serves only as a host for the drawer here.
        AppBaseActivity host = Robolectric.buildActivity(AnotacaoActivity.class).setup().get();
        NavigationView drawer = host.findViewById(R.id.navigation_view);
        // Menu items are added under their function ids when the server's menu arrives, so
        // findItem returns null until then.
        waitFor(() -> drawer.getMenu().findItem(functionId) != null);
        // onMenuItemClick is called directly instead of a tap, and the started intent is returned
        // without launching it.
        host.onMenuItemClick(drawer.getMenu().findItem(functionId));
        return shadowOf(host).getNextStartedActivity();
    }

    /** The tab on screen (the pager keeps its neighbour built too). */
    private static AgendaFragment fragment(AgendaControllerActivity agenda) {
        // The pager keeps the visible tab and its neighbour attached; the user-visible hint picks
        // the one on screen, and a fragment with no view yet is skipped.
        for (Fragment f : agenda.getSupportFragmentManager().getFragments())
            if (f instanceof AgendaFragment && f.getUserVisibleHint() && f.getView() != null)
                return (AgendaFragment) f;
        // Fails the calling test when no tab is on screen yet.
        throw new AssertionError("no agenda tab");
    }

    private static String shown(AgendaControllerActivity agenda) {
        // Only the visible tab's texts count, so a session in the neighbouring tab can neither
        // satisfy nor break a check.
        return texts(fragment(agenda).getView());
    }

    private static Agenda session(int id) throws Exception {
        // This is a blocking call on the test thread that carries the current sign-in's headers.
        return ServiceGenerator.retrofit().create(Agenda_API.class)
                .GetSchedule(ServiceGenerator.getHeaders(context()), id).execute().body();
    }

    private static AgendaActivity detail(Agenda agenda) {
        Intent intent = new Intent(context(), AgendaActivity.class).putExtra("agenda", agenda);
        return Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
    }

    private static AskQuestionActivity askAbout(int scheduleId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("scheduleId", scheduleId);
        Intent intent = new Intent(context(), AskQuestionActivity.class).putExtra("DATA_BUNDLE", bundle);
        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, intent).setup().get();
        // The progress bar hiding marks the end of the session load, so callers can type right
        // away.
        waitFor(() -> ask.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return ask;
    }

    private static JsonArray favoritedBy(int scheduleId) {
        // The store is shared with the server's threads, so the array is copied under its lock,
        // and deepCopy gives the test a copy that later server changes cannot alter.
        synchronized (server.getStore()) {
            return server.getStore().find("schedules", "id", scheduleId).getAsJsonArray("favorited_by").deepCopy();
        }
    }
}
