package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.beltebex.project.API.Reuniao_API;
import br.com.beltebex.project.Activity.Pages.AppBaseActivity;
import br.com.beltebex.project.Activity.Pages.NewReuniaoActivity;
import br.com.beltebex.project.Activity.Pages.ReuniaoActivity;
import br.com.beltebex.project.Activity.Pages.ReunioesActivity;
import br.com.beltebex.project.Activity.Pages.UserListActivity;
import br.com.beltebex.project.Adapter.UserMeetingAdapter;
import br.com.beltebex.project.Classes.Reuniao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.SendReuniao;
import br.com.beltebex.project.Section.ReuniaoSection;
import br.com.beltebex.project.Section.SolicitacaoReuniaoSection;
import br.com.beltebex.project.Utils.ServiceGenerator;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meetings and invitations, and scheduling one with an attendee (drawer function 54). */
public class MeetingsTest extends AppTest {

    @Test
    public void invitationAcceptedFromTheListAndConfirmedInTheDetail() throws Exception {
        invite("tok-bruno", "bruno@evento.example", 1, "Parceria de stands", "20/5/2030");
        invite("tok-bruno", "bruno@evento.example", 1, "Reunião de detalhes", "21/05/2030");
        signIn("ana@evento.example", "tok-ana");
        Activity list = fromDrawer();
        waitFor(() -> row(list, true, "Parceria de stands") != null && row(list, true, "Reunião de detalhes") != null);
        assertNull(row(list, false, "Parceria de stands"));

        row(list, true, "Parceria de stands").findViewById(R.id.bt_aceitar).performClick();
        waitFor(() -> row(list, false, "Parceria de stands") != null && row(list, true, "Parceria de stands") == null);
        assertEquals("Reunião Confirmada", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(row(list, false, "Parceria de stands")).contains("Parceria de stands\n \nConfirmado"));

        row(list, true, "Reunião de detalhes").performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ReuniaoActivity.class, detail).setup().get();
        assertTrue(texts(screen).contains("Reunião de detalhes\nData\n21/05/2030\nHorário\n14:00 - 14:30\nLocal\nSala 3"));
        assertTrue(texts(screen).contains("Bruno Lima"));
        screen.findViewById(R.id.bt_confirmar).performClick();
        waitFor(() -> "Reunião Confirmada".equals(ShadowToast.getTextOfLatestToast())
                && ((TextView) screen.findViewById(R.id.bt_confirmar)).getText().toString().equals("Cancelar Reunião"));
        assertEquals(1, server.getStore().find("meetings", "title", "Reunião de detalhes").get("status").getAsInt());
        screen.findViewById(R.id.bt_confirmar).performClick(); // already confirmed: nothing to send
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void meetingScheduledWithAPickedAttendeeBecomesTheirInvitation() throws Exception {
        signIn("ana@evento.example", "tok-ana");
        Activity list = fromDrawer();
        waitFor(() -> tab(list, false) != null);
        tab(list, false).findViewById(R.id.add_reuniao).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), pick.getComponent().getClassName());

        Activity people = Robolectric.buildActivity(UserListActivity.class, pick).setup().get();
        waitFor(() -> texts(people).contains("Diego Alves"));
        assertFalse(texts(people).contains("Ana Souza"));
        RecyclerView rv = people.findViewById(R.id.rv_users);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).contains("Diego Alves"))
                rv.getChildAt(i).performClick();
        Intent form = shadowOf(people).getNextStartedActivity();

        Activity screen = Robolectric.buildActivity(NewReuniaoActivity.class, form).setup().get();
        assertTrue(texts(screen).contains("Reunião com Diego Alves"));
        set(screen, R.id.tv_titulo, "Plano de ação");
        set(screen, R.id.ed_locale, "Estande 12");
        set(screen, R.id.tv_data, "5/3/2030");
        set(screen, R.id.tv_time, "09:00");
        set(screen, R.id.tv_end, "09:30");
        screen.findViewById(R.id.bt_confirmar).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ReunioesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Reunião cadastrada", ShadowToast.getTextOfLatestToast());

        signIn("diego@evento.example", "tok-diego");
        Activity guest = Robolectric.buildActivity(ReunioesActivity.class).setup().get();
        waitFor(() -> row(guest, true, "Plano de ação") != null);
        assertTrue(texts(row(guest, true, "Plano de ação")).contains("05/03/2030 - Plano de ação\n09:00 - 09:30\nAna Souza"));
    }

    @Test
    public void meetingRefusedForAMissingPlaceShowsTheServersError() throws Exception {
        signIn("carla@evento.example", "tok-carla");
        Usuario diego = new Usuario("diego@evento.example", "");
        diego.Id = 4;
        diego.Nome = "Diego Alves";
        Activity screen = Robolectric.buildActivity(NewReuniaoActivity.class,
                new Intent(context(), NewReuniaoActivity.class).putExtra("usuario", diego)).setup().get();
        set(screen, R.id.ed_locale, " ");
        screen.findViewById(R.id.bt_confirmar).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Informe o local da reunião.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(server.getStore().find("meetings", "title", "Reunião com Diego Alves"));
    }

    @Test
    public void declinedInvitationLeavesBothLists() throws Exception {
        invite("tok-ana", "ana@evento.example", 3, "Convite recusado", "22/05/2030");
        signIn("carla@evento.example", "tok-carla");
        Activity list = Robolectric.buildActivity(ReunioesActivity.class).setup().get();
        waitFor(() -> row(list, true, "Convite recusado") != null);
        row(list, true, "Convite recusado").findViewById(R.id.bt_recusar).performClick();
        waitFor(() -> "Reunião cancelada".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> adapter(list, true) != null && adapter(list, false) != null);
        assertNull(row(list, true, "Convite recusado"));
        assertNull(row(list, false, "Convite recusado"));
        assertNull(server.getStore().find("meetings", "title", "Convite recusado"));
    }

    @Test
    public void invitationsPageAsTheListScrolls() throws Exception {
        List<String> titles = new ArrayList<>();
        for (int day = 1; day <= 25; day++) { // three pages, each bringing new days
            titles.add("Rodada " + day);
            invite("tok-bruno", "bruno@evento.example", 4, "Rodada " + day, day + "/06/2031");
        }
        signIn("diego@evento.example", "tok-diego");
        Activity list = Robolectric.buildActivity(ReunioesActivity.class).setup().get();
        waitFor(() -> {
            if (adapter(list, true) == null)
                return false;
            RecyclerView rv = tab(list, true).findViewById(R.id.rv_users);
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
                if (adapter(list, true).getPositionInSection(i) >= 0)
                    shown.add(item(adapter(list, true), i).Title);
            return shown.containsAll(titles);
        });
        assertTrue(row(list, true, "Rodada 25").findViewById(R.id.bt_aceitar) != null); // a later page's day answers too
    }

    /** The meetings screen as the drawer's function 54 opens it (from a drawer screen). */
    @Test
    public void attendeeListBuiltEmptyKeepsItsFooterLast() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserMeetingAdapter people = new UserMeetingAdapter(host, null);
        Usuario diego = new Usuario("", ""), carla = new Usuario("", "");
        people.addList(new ArrayList<>(java.util.Arrays.asList(diego)));
        people.addListItem(carla, 0);
        assertEquals(carla, people.getUsuario(0));
        assertEquals(diego, people.getUsuario(1));
        assertEquals(UserMeetingAdapter.TYPE_LOADING, people.getItemViewType(2));
    }

    private static Activity fromDrawer() throws Exception {
        Activity host = Robolectric.buildActivity(ReunioesActivity.class).setup().get();
        Menu menu = ((NavigationView) host.findViewById(R.id.navigation_view)).getMenu();
        waitFor(() -> menu.findItem(54) != null);
        menu.performIdentifierAction(54, 0);
        Intent meetings = shadowOf(host).getNextStartedActivity();
        assertEquals("Reuniões", meetings.getStringExtra(AppBaseActivity.KEY_TITLE_PAGE));
        return Robolectric.buildActivity(ReunioesActivity.class, meetings).setup().get();
    }

    /** The owner creates a meeting through the app's own API, as NewReuniaoActivity does. */
    private static void invite(String token, String email, int guestId, String title, String date) throws Exception {
        signIn(email, token);
        SendReuniao re = new SendReuniao();
        re.UserId = guestId;
        re.Title = title;
        re.Locale = "Sala 3";
        re.Date = date;
        re.StartTime = "14:00";
        re.EndTime = "14:30";
        assertTrue(ServiceGenerator.retrofit().create(Reuniao_API.class)
                .CreateMeet(ServiceGenerator.getHeaders(context()), re).execute().isSuccessful());
    }

    /** The tab of invitations (the one without the add button) or of meetings, once it is shown. */
    private static View tab(Activity activity, boolean invitations) {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments())
            if (f.getView() != null && (f.getView().findViewById(R.id.add_reuniao) == null) == invitations)
                return f.getView();
        return null;
    }

    private static SectionedRecyclerViewAdapter adapter(Activity activity, boolean invitations) {
        View tab = tab(activity, invitations);
        return tab == null ? null : (SectionedRecyclerViewAdapter) ((RecyclerView) tab.findViewById(R.id.rv_users)).getAdapter();
    }

    private static Reuniao item(SectionedRecyclerViewAdapter adapter, int position) {
        StatelessSection section = adapter.getSectionForPosition(position);
        List<Reuniao> items = section instanceof ReuniaoSection ? ((ReuniaoSection) section).mList
                : ((SolicitacaoReuniaoSection) section).mList;
        return items.get(adapter.getPositionInSection(position));
    }

    /** The shown row of the meeting with this title (scrolled to), or null while there is none. */
    private static View row(Activity activity, boolean invitations, String title) {
        SectionedRecyclerViewAdapter adapter = adapter(activity, invitations);
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++)
            if (adapter.getPositionInSection(i) >= 0 && item(adapter, i).Title.equals(title)) {
                RecyclerView rv = tab(activity, invitations).findViewById(R.id.rv_users);
                rv.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return rv.getLayoutManager().findViewByPosition(i);
            }
        return null;
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
