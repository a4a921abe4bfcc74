/*
 * Drives the people, contact-request and chat screens under Robolectric against the shared server
 * from AppTest, whose in-memory store each test seeds through the synchronized helpers at the
 * bottom and later inspects through match and matchCount. Each test begins by creating and signing
 * in a new user, because signInAs is what caches the Authentication the screens read. Activities
 * are then built, clicked and polled with waitFor until the store or the rendered texts reach the
 * expected state. List screens are reached through recycler, which selects a tab and waits for its
 * fragment's view, and rows are located by the text they show. Chat tests open a second socket
 * with listen to act as the other person.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hosopy.actioncable.ActionCable;
import com.hosopy.actioncable.Channel;
import com.hosopy.actioncable.Consumer;
import com.hosopy.actioncable.Subscription;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import br.com.beltebex.project.Activity.Pages.ChatActivity;
import br.com.beltebex.project.Activity.Pages.ContatosActivity;
import br.com.beltebex.project.Activity.Pages.ParticipantesActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Adapter.AmigoAdapter;
import br.com.beltebex.project.Adapter.ContatosAdapter;
import br.com.beltebex.project.Adapter.MemberAdapter;
import br.com.beltebex.project.Adapter.NovoChatActivity;
import br.com.beltebex.project.Adapter.UsuarioAdapter;
import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.POJO.ChatMessage;
import br.com.beltebex.project.POJO.ChatUser;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.TabFragment.Amigos_tab_Fragment;
import br.com.beltebex.project.TabFragment.Members_tab_fragment;
import br.com.beltebex.project.TabFragment.Solicitacoes_tab_Fragment;
import br.com.beltebex.project.TabFragment.Usuarios_tab_Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** People: profiles, contact requests and chat. */
public class PeopleTest extends AppTest {

    @Test
    public void profileByIdShowsAboutAddsContactAndOpensChat() throws Exception {
        int me = signInAsNew("Paula Perfil"), other = newUser("Otávio Perfil");
        // Only the int id is passed, so the name and the e-mail that email() derives from it can
        // only appear once the profile has fetched that user.
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("usuarioId", other)).setup().get();
        waitFor(() -> texts(profile).contains("Otávio Perfil") && texts(profile).contains("otavio.perfil@evento.example"));

        // The request is checked in the store rather than on screen: match(me, other) turns
        // non-null once a matches row with user_id=me and matched_user_id=other exists.
        profile.findViewById(R.id.bt_addAmigo).performClick();
        waitFor(() -> match(me, other) != null);

        // Chat is started with the id as a String under "UsuarioId", unlike the int "usuarioId"
        // extra the profile itself received.
        profile.findViewById(R.id.bt_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(other), chat.getStringExtra("UsuarioId"));
    }

    @Test
    public void profileByIdThatCannotLoadSaysSo() throws Exception {
        signInAsNew("Rita Falha");
        // 99999 is used as an id the store is expected not to hold, so the load ends in the
        // not-found toast, and the spinner must still end up GONE.
        Activity missing = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("usuarioId", 99999)).setup().get();
        waitFor(() -> "Usuário não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, missing.findViewById(R.id.progress_bar).getVisibility());

        // other is created before the stop because newUser writes into the server's store; with
        // the server gone the load fails at the network level and must show the generic
        // request-error toast instead of the not-found one.
        int other = newUser("Sérgio Falha");
        server.stop();
        server = null;
        Activity offline = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("usuarioId", other)).setup().get();
        waitFor(() -> "Erro na requisição!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, offline.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void findAttendeeThenSendAndCancelRequest() throws Exception {
        int me = signInAsNew("Rita Busca"), other = newUser("Xisto Procurado");
        Activity people = Robolectric.buildActivity(ParticipantesActivity.class).setup().get();
        ((SearchView) people.findViewById(R.id.toolbar_searchview)).setQuery("xisto", true);
        // Tab 0 lists all attendees; setQuery with submit=true runs the search whose results fill
        // it.
        RecyclerView list = recycler(people, 0);
        waitFor(() -> texts(list).contains("Xisto Procurado"));

        action(list, "Xisto Procurado").performClick();
        // the row keeps the new request's id once the answer is in
        waitFor(() -> "Solicitação de contato enviada!".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(match(me, other));
        assertEquals("Cancelar", ((TextView) action(list, "Xisto Procurado")).getText().toString());

        // A second click on the same row cancels, which must delete the stored row so match
        // returns null again.
        action(list, "Xisto Procurado").performClick();
        waitFor(() -> match(me, other) == null);
    }

    @Test
    public void removingAContactSendsNoNewRequest() throws Exception {
        int me = signInAsNew("Hugo Remove"), other = newUser("Iris Remove");
        // other is the asker here, so removal from my side must delete a row stored in the reverse
        // direction.
        addMatch(other, me, true);
        Activity people = Robolectric.buildActivity(ParticipantesActivity.class).setup().get();
        ((SearchView) people.findViewById(R.id.toolbar_searchview)).setQuery("iris remove", true);
        RecyclerView list = recycler(people, 0);
        waitFor(() -> texts(list).contains("Remover"));

        action(list, "Iris Remove").performClick();
        // The label flips to "Adicionar" right on the click, before any reply; matchCount then
        // checks both directions reach zero, so removing neither kept the old row nor stored a new
        // request.
        assertEquals("Adicionar", ((TextView) action(list, "Iris Remove")).getText().toString());
        waitFor(() -> matchCount(me, other) == 0);
    }

    @Test
    public void myContactsListTheOtherPersonAndOpenTheirProfile() throws Exception {
        int me = signInAsNew("Sara Contato"), other = newUser("Tiago Contato");
        // An accepted match in which other asked is enough for other to appear in my contacts tab
        // (1).
        addMatch(other, me, true);
        Activity people = Robolectric.buildActivity(ParticipantesActivity.class).setup().get();
        RecyclerView list = recycler(people, 1);
        waitFor(() -> texts(list).contains("Tiago Contato"));

        // A contact row hands over the whole Usuario as a Serializable "usuario" extra, not an id.
        row(list, "Tiago Contato").performClick();
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other, ((Usuario) profile.getSerializableExtra("usuario")).Id);
    }

    @Test
    public void acceptOneRequestAndDeclineAnother() throws Exception {
        int me = signInAsNew("Vera Pedidos"), asks = newUser("Ulisses Pede"), also = newUser("Wanda Pede");
        // Two pending rows (accepted=false) addressed to me; the "request" extra and tab 2 show
        // them.
        addMatch(asks, me, false);
        addMatch(also, me, false);
        Activity people = Robolectric.buildActivity(ParticipantesActivity.class,
                new Intent().putExtra("request", true)).setup().get();
        RecyclerView list = recycler(people, 2);
        waitFor(() -> texts(list).contains("Ulisses Pede") && texts(list).contains("Wanda Pede"));

        row(list, "Ulisses Pede").findViewById(R.id.bt_aceitar).performClick();
        // Accepting keeps the row and flips accepted to true, while declining deletes its row; an
        // item count of 0 means not even a loading row is left.
        waitFor(() -> match(asks, me) != null && match(asks, me).get("accepted").getAsBoolean());
        row(list, "Wanda Pede").findViewById(R.id.bt_recusar).performClick();
        waitFor(() -> match(also, me) == null);
        assertEquals(0, list.getAdapter().getItemCount());

        // Both lists change: the one who asked now has the other among their contacts.
        signInAs(asks);
        Activity theirs = Robolectric.buildActivity(ParticipantesActivity.class).setup().get();
        RecyclerView contacts = recycler(theirs, 1);
        waitFor(() -> texts(contacts).contains("Vera Pedidos"));
    }

    @Test
    public void requestToSomeoneAlreadyAContactIsRefused() throws Exception {
        int me = signInAsNew("Yuri Repete"), other = newUser("Zuleica Repete");
        addMatch(me, other, true);
        // The Usuario passed in is built here with only an id and a name, so it carries none of
        // the store's contact state; the click must still end in the already-contacts dialog, and
        // matchCount staying at 1 shows no second row was stored.
        Usuario stale = new Usuario("", "");
        stale.Id = other;
        stale.Nome = "Zuleica Repete";
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("usuario", stale)).setup().get();
        profile.findViewById(R.id.bt_addAmigo).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Vocês já são contatos.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, matchCount(me, other));
    }

    @Test
    public void peopleListPagesThroughSearchResults() throws Exception {
        int me = signInAsNew("Quim Pagina");
        // 22 matching users at 10 per page: the counts go 10+loader=11, then 20+loader=21, then
        // 22+loader=23 once the third page of 2 is in.
        for (int i = 1; i <= 22; i++)
            newUser(String.format("Paginado %02d", i));
        Activity people = Robolectric.buildActivity(ParticipantesActivity.class).setup().get();
        RecyclerView list = recycler(people, 0);
        // Waits until the unfiltered first page is in (more than the lone loader row) before
        // searching.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        ((SearchView) people.findViewById(R.id.toolbar_searchview)).setQuery("paginado", true);
        waitFor(() -> list.getAdapter().getItemCount() == 11); // a page of 10 and the loader

        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        signIn(server.getStore().userById(me).get("email").getAsString(), "tok-errado"); // the third page is refused once
        // With the wrong token in place, reaching the loader at position 20 asks for page 3 and is
        // refused; the always-true wait only gives that attempt its turn before the valid token is
        // restored.
        list.scrollToPosition(20);
        waitFor(() -> true);
        signInAs(me);
        // Each pass scrolls away and back so the loader at 20 is bound again and asks for the
        // third page anew, until 23 items (22 users plus loader) are present.
        waitFor(() -> {
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(20);
            return list.getAdapter().getItemCount() == 23;
        });
        list.scrollToPosition(22);
        waitFor(() -> texts(list).contains("Paginado 22"));
    }

    @Test
    public void conversationsListOpensARoomAndStartsANewOne() throws Exception {
        int me = signInAsNew("Bia Conversa"), other = newUser("Caio Conversa");
        // The room's token is "room-<me>-<other>" and its one message is from other, so the list
        // must show the guest's name with that text as the last message.
        String room = addRoom(me, other, other, "Até amanhã!");
        Activity rooms = Robolectric.buildActivity(ContatosActivity.class).setup().get();
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.rv_users);
        waitFor(() -> texts(list).contains("Caio Conversa") && texts(list).contains("Até amanhã!"));

        // A room row passes the stored hash_token as "chat_token" and the other person's name as
        // "chat_name".
        row(list, "Caio Conversa").performClick();
        Intent chat = shadowOf(rooms).getNextStartedActivity();
        assertEquals(room, chat.getStringExtra("chat_token"));
        assertEquals("Caio Conversa", chat.getStringExtra("chat_name"));

        // add_chat opens a people picker; picking someone starts ChatActivity by the String
        // "UsuarioId", the same way the profile's chat button does.
        rooms.findViewById(R.id.add_chat).performClick();
        Intent next = shadowOf(rooms).getNextStartedActivity();
        assertEquals(NovoChatActivity.class.getName(), next.getComponent().getClassName());
        Activity pick = Robolectric.buildActivity(NovoChatActivity.class, next).setup().get();
        ((SearchView) pick.findViewById(R.id.toolbar_searchview)).setQuery("caio conversa", true);
        RecyclerView people = (RecyclerView) pick.findViewById(R.id.rv_users);
        waitFor(() -> texts(people).contains("Caio Conversa"));
        row(people, "Caio Conversa").performClick();
        Intent started = shadowOf(pick).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(other), started.getStringExtra("UsuarioId"));
    }

    @Test
    public void chatShowsHistoryAndCarriesMessagesBothWays() throws Exception {
        int me = signInAsNew("Davi Chat"), other = newUser("Elza Chat");
        String room = addRoom(me, other, other, "Oi, tudo bem?");
        List<String> heard = new CopyOnWriteArrayList<>();
        // heard collects every text that reaches other's own socket; sockets is read before the
        // chat screen opens its socket, so the last check can compare back to it.
        Subscription elza = listen(other, room, heard);
        int sockets = server.getCable().getConnections().size();

        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("UsuarioId", String.valueOf(other))).setup();
        Activity chat = screen.get();
        waitFor(() -> texts(chat).contains("Oi, tudo bem?") && texts(chat).contains("Elza Chat"));

        ((EditText) chat.findViewById(R.id.tb_mensagem)).setText("Tudo ótimo!");
        // A sent message has to show on screen and also arrive on other's subscription.
        chat.findViewById(R.id.bt_enviar).performClick();
        waitFor(() -> texts(chat).contains("Tudo ótimo!") && heard.contains("Tudo ótimo!"));

        JsonObject data = new JsonObject();
        data.addProperty("message", "Vamos almoçar?");
        // other sends over their own socket through the "create" action, and the screen must show
        // it, proving delivery in the reverse direction.
        elza.perform("create", data);
        waitFor(() -> texts(chat).contains("Vamos almoçar?"));

        screen.pause().stop().destroy(); // leaving closes the screen's socket
        // The server's connection count drops back to the value captured before the screen opened.
        waitFor(() -> server.getCable().getConnections().size() == sockets);
    }

    @Test
    public void categoryMembersConnectAndOpenProfile() throws Exception {
        int me = signInAsNew("Fábio Membro");
        // Subscribes the store's existing users 3 and 4 to a new category; the tab is expected to
        // list them by name.
        int category = addCategory(3, 4);
        // FeedCategoryActivity shows this tab once the category's posts load (covered by FeedTest).
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its rv_users view exists before it is looked
        // up.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Members_tab_fragment.newInstance(category)).commitNow();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.rv_users);
        waitFor(() -> list.getAdapter() != null && texts(list).contains("Diego Alves"));

        // tv_action on a member row sends a request to user 4, while clicking the row itself opens
        // a profile carrying the Usuario extra, here id 3.
        action(list, "Diego Alves").performClick();
        waitFor(() -> match(me, 4) != null);
        row(list, "Carla Mendes").performClick();
        assertEquals(3, ((Usuario) shadowOf(host).getNextStartedActivity().getSerializableExtra("usuario")).Id);
    }

    @Test
    public void drawerModeratorItemOpensChatWithTheModerator() throws Exception {
        signInAsNew("Gil Moderado");
        Activity screen = Robolectric.buildActivity(ContatosActivity.class).setup().get();
        NavigationView drawer = (NavigationView) screen.findViewById(R.id.navigation_view);
        waitFor(() -> drawer.getMenu().findItem(9) != null);
        drawer.getMenu().performIdentifierAction(9, 0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Activity moderator = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        waitFor(() -> "Carla Mendes".equals(String.valueOf(moderator.getTitle())));
    }

    @Test
    public void listAdaptersKeepTheirFooterLastAndRebindRowsCleanly() throws Exception {
        int me = signInAsNew("Lia Listas");
        // A bare Activity and FrameLayout give the adapters a context and a parent, so they are
        // driven directly with no RecyclerView attached.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout parent = new android.widget.FrameLayout(host);
        Usuario diego = new Usuario("Diego Alves", ""), carla = new Usuario("Carla Mendes", "");

        // Built without a list, a first page still goes in above the (hidden) loading row.
        br.com.beltebex.project.Classes.Solicitacao request = new br.com.beltebex.project.Classes.Solicitacao();
        AmigoAdapter friends = new AmigoAdapter(host, null);
        friends.addList(new java.util.ArrayList<>(java.util.Arrays.asList(request)));
        assertEquals(request, friends.getSolicitacao(0));
        // One request is followed by TYPE_LOADING at index 1: the footer sits after the data.
        assertEquals(AmigoAdapter.TYPE_LOADING, friends.getItemViewType(1));
        UsuarioAdapter users = new UsuarioAdapter(host, null);
        users.addList(new java.util.ArrayList<>(java.util.Arrays.asList(diego)));
        // addListItem(carla, 0) inserts at the front, giving carla at 0, diego at 1 and the footer
        // at 2.
        users.addListItem(carla, 0);
        assertEquals(carla, users.getUsuario(0));
        assertEquals(UsuarioAdapter.TYPE_LOADING, users.getItemViewType(2));

        // Members: the loading row asks for one page at a time, and a reload pages again.
        final int[] asked = {0};
        MemberAdapter members = new MemberAdapter(host, null);
        members.setmOnBottomReachedListener(() -> asked[0]++);
        members.addList(new java.util.ArrayList<>(java.util.Arrays.asList(diego)));
        members.addListItem(carla, 0);
        assertEquals(carla, members.getUsuario(0));
        assertEquals(MemberAdapter.TYPE_LOADING, members.getItemViewType(2));
        RecyclerView.ViewHolder loader = members.createViewHolder(parent, MemberAdapter.TYPE_LOADING);
        members.bindViewHolder(loader, 2);
        // Binding the loader twice at position 2 fires the bottom-reached listener only once, so
        // asked stays 1.
        members.bindViewHolder(loader, 2);
        assertEquals(1, asked[0]);
        members.addList(new java.util.ArrayList<Usuario>());
        members.clearList();
        members.addList(new java.util.ArrayList<>(java.util.Arrays.asList(diego)));
        // After an empty page, clearList and a fresh one-row page, the loader sits at 1, and
        // binding it fires again, making 2 in all.
        members.bindViewHolder(loader, 1);
        assertEquals(2, asked[0]);

        // Conversations: a room whose last message lacks text and date shows none of the last room's.
        ContatosAdapter rooms = new ContatosAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(
                room(me, "Oi, tudo bem?", "12/06/2019"), room(me, null, null))));
        rooms.setOnBottomReachedListener(() -> { });
        RecyclerView.ViewHolder cell = rooms.createViewHolder(parent, ContatosAdapter.TYPE_ITEM);
        // The same holder is bound first to a room with text and date, then to one with null text
        // and date; its text must be empty and its date hidden, so nothing carries over from the
        // first bind.
        rooms.bindViewHolder(cell, 0);
        rooms.bindViewHolder(cell, 1);
        assertEquals("", ((TextView) cell.itemView.findViewById(R.id.last_message)).getText().toString());
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.tv_date).getVisibility());
    }

    /**
     * Builds a ChatRoom with a fixed guest name and a last message from sender with the given text
     * and date, either of which may be null.
     */
    private static ChatRoom room(int sender, String text, String date) {
        ChatRoom room = new ChatRoom();
        room.Guest = new ChatUser();
        room.Guest.Name = "Diego Alves";
        room.LastMessage = new ChatMessage();
        room.LastMessage.Message = text;
        room.LastMessage.Date = date;
        room.LastMessage.User = new ChatUser();
        room.LastMessage.User.Id = sender;
        return room;
    }

    @Test
    public void refusedRoomStopsTheSpinnerAndKeepsTheText() throws Exception {
        signInAsNew("Ivo Recusado");
        int other = newUser("Júlia Recusada");
        signIn(email("Ivo Recusado"), "tok-errado"); // the room's creation is refused
        // With the room refused, the spinner must still end GONE and a toast must have appeared.
        Activity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("UsuarioId", String.valueOf(other))).setup().get();
        waitFor(() -> chat.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertNotNull(ShadowToast.getLatestToast());

        ((EditText) chat.findViewById(R.id.tb_mensagem)).setText("Alô?");
        // Sending while no room exists must leave the typed text in the box rather than clearing
        // it.
        chat.findViewById(R.id.bt_enviar).performClick();
        assertEquals("Alô?", ((EditText) chat.findViewById(R.id.tb_mensagem)).getText().toString());
    }

    @Test
    public void aRefusedPageOfConversationsIsAskedForAgain() throws Exception {
        int me = signInAsNew("Lia Paginada");
        // 12 rooms exceed one page, so the first load shows 10 rooms plus the loader, 11 items,
        // with the rest left for the second page.
        for (int i = 1; i <= 12; i++)
            addRoom(me, newUser(String.format("Contato %02d", i)), me, "Oi " + i);
        Activity rooms = Robolectric.buildActivity(ContatosActivity.class).setup().get();
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.rv_users);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11); // a page and the loader

        signIn(email("Lia Paginada"), "tok-errado"); // the second page is refused
        list.scrollToPosition(10);
        // Waits until the loader at position 10 is laid out, which is what triggers the refused
        // request; settle then lets the refusal arrive.
        waitFor(() -> list.findViewHolderForAdapterPosition(10) != null);
        settle();

        signInAs(me);
        // At most 6 passes of top, middle and bottom scrolling, stopping early once the row
        // appears; each pass gives the loader a chance to be rebound and to ask for the refused
        // page again.
        for (int i = 0; i < 6 && !texts(list).contains("Contato 01"); i++) { // the reader scrolls up and down
            list.scrollToPosition(0);
            settle();
            list.scrollBy(0, list.getHeight() / 2);
            settle();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
        }
        assertTrue(texts(list).contains("Contato 01"));
    }

    /** Lets the answers and the layout in. */
    private static void settle() throws Exception {
        // waitFor serves as a half-second pause here: its condition only becomes true after 500 ms
        // of wall-clock time.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    // ---- helpers ----

    /** The list of a ParticipantesActivity tab (todos, contatos, solicitações). */
    private static RecyclerView recycler(Activity people, int tab) throws Exception {
        ((TabLayout) people.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Polls the fragment manager until a fragment of the tab's class has a view; that root
        // view is cast to RecyclerView, so each tab fragment's root must be the list, and if
        // several instances match, the last one wins.
        final Class<?> page = TABS[tab];
        final Fragment[] found = {null};
        waitFor(() -> {
            for (Fragment f : ((FragmentActivity) people).getSupportFragmentManager().getFragments())
                if (page.isInstance(f) && f.getView() != null)
                    found[0] = f;
            return found[0] != null;
        });
        return (RecyclerView) found[0].getView();
    }

    /**
     * Index order must match the TabLayout's tabs, since recycler uses one number for both.
     */
    private static final Class<?>[] TABS = {Usuarios_tab_Fragment.class, Amigos_tab_Fragment.class,
            Solicitacoes_tab_Fragment.class};

    /** The row showing the name. */
    private static View row(RecyclerView list, String name) {
        // Only laid-out children are searched, so the row must be on screen; the first child whose
        // texts contain name wins, which a longer name containing it would also satisfy.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(name))
                return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    private static View action(RecyclerView list, String name) {
        // tv_action is the row's button that adds, cancels or removes a contact.
        return row(list, name).findViewById(R.id.tv_action);
    }

    /** A new attendee in the server's store; returns its id. */
    private static int newUser(String name) {
        // Holds the store's monitor across nextId and add, as every seeding helper does, so
        // allocating the id and inserting the row happen as one step for any other code locking
        // the store.
        synchronized (server.getStore()) {
            JsonObject u = new JsonObject();
            int id = server.getStore().nextId("users");
            u.addProperty("id", id);
            u.addProperty("event_id", 1);
            u.addProperty("email", email(name));
            JsonArray tokens = new JsonArray();
            // The login token is "tok-" plus the id; signInAs and listen rebuild it the same way.
            tokens.add("tok-" + id);
            u.add("tokens", tokens);
            u.addProperty("name", name);
            u.addProperty("registration_complete", true);
            server.getStore().list("users").add(u);
            return id;
        }
    }

    private static String email(String name) {
        return java.text.Normalizer.normalize(name, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase().replace(' ', '.') + "@evento.example";
    }

    private static int signInAsNew(String name) {
        int id = newUser(name);
        signInAs(id);
        return id;
    }

    /** Signs in and caches the user, as the login does. */
    private static void signInAs(int id) {
        // Signs in with the stored e-mail and "tok-<id>", then sets Id and Nome on the returned
        // Authentication from the store row before caching it with setAuthenticated.
        JsonObject u = server.getStore().userById(id);
        Authentication auth = signIn(u.get("email").getAsString(), "tok-" + id);
        auth.Id = id;
        auth.Nome = u.get("name").getAsString();
        Authentication.setAuthenticated(context(), auth);
    }

    /**
     * accepted=false stores a pending request and true an existing contact; direction matters,
     * because match compares user_id and matched_user_id literally.
     */
    private static void addMatch(int asker, int asked, boolean accepted) {
        synchronized (server.getStore()) {
            JsonObject m = new JsonObject();
            m.addProperty("id", server.getStore().nextId("matches"));
            m.addProperty("user_id", asker);
            m.addProperty("matched_user_id", asked);
            m.addProperty("accepted", accepted);
            server.getStore().list("matches").add(m);
        }
    }

    /** A feed category with these subscribers (the store shape the feed routes use); returns its id. */
    private static int addCategory(int... members) {
        // Adds a category titled "Comunidade <id>" and one subscription row per id given; a
        // repeated id gives a repeated subscription.
        synchronized (server.getStore()) {
            JsonObject c = new JsonObject();
            int id = server.getStore().nextId("timeline_categories");
            c.addProperty("id", id);
            c.addProperty("title", "Comunidade " + id);
            server.getStore().list("timeline_categories").add(c);
            for (int user : members) {
                JsonObject s = new JsonObject();
                s.addProperty("timeline_category_id", id);
                s.addProperty("user_id", user);
                server.getStore().list("timeline_subscriptions").add(s);
            }
            return id;
        }
    }

    /** The request from asker to asked, or null. */
    private static JsonObject match(int asker, int asked) {
        synchronized (server.getStore()) {
            // Linear scan under the store lock returning the first row in this exact direction; a
            // request stored the other way round is not found.
            for (JsonElement e : server.getStore().list("matches")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("user_id").getAsInt() == asker && m.get("matched_user_id").getAsInt() == asked)
                    return m;
            }
            return null;
        }
    }

    private static int matchCount(int a, int b) {
        // Ranges from 0 to 2, one per direction, because match stops at the first row it finds.
        return (match(a, b) != null ? 1 : 0) + (match(b, a) != null ? 1 : 0);
    }

    /** A room of the two with one message from the sender; returns its hash_token. */
    private static String addRoom(int a, int b, int sender, String text) {
        synchronized (server.getStore()) {
            // The token depends only on the pair and its order, so the same pair added twice in
            // the same order gets the same token.
            String token = "room-" + a + "-" + b;
            JsonObject room = new JsonObject();
            room.addProperty("id", server.getStore().nextId("chat_rooms"));
            room.addProperty("hash_token", token);
            JsonArray ids = new JsonArray();
            ids.add(a);
            ids.add(b);
            room.add("user_ids", ids);
            server.getStore().list("chat_rooms").add(room);
            JsonObject m = new JsonObject();
            m.addProperty("id", server.getStore().nextId("chat_messages"));
            m.addProperty("room", token);
            m.addProperty("user_id", sender);
            m.addProperty("message", text);
            m.addProperty("created_at", "10:00");
            m.addProperty("date", "18/12/2026");
            server.getStore().list("chat_messages").add(m);
            return token;
        }
    }

    /** The other person on the chat socket, keeping the texts that reach them. */
    private static Subscription listen(int user, String room, final List<String> heard) throws Exception {
        // Connects a separate ActionCable consumer authenticated as user through the X-User-Email
        // and X-User-Token headers and subscribes to ChatChannel with the room param.
        Consumer.Options options = new Consumer.Options();
        options.headers = new HashMap<>();
        options.headers.put("X-User-Email", server.getStore().userById(user).get("email").getAsString());
        options.headers.put("X-User-Token", "tok-" + user);
        Consumer consumer = ActionCable.createConsumer(new URI(context().getString(R.string.chat_socket_url)), options);
        Channel channel = new Channel("ChatChannel");
        channel.addParam("room", room);
        Subscription subscription = consumer.getSubscriptions().create(channel);
        // A one-element array lets the callback set the flag that the wait below polls.
        final boolean[] joined = {false};
        subscription.onConnected(() -> joined[0] = true).onReceived(data -> {
            JsonObject o = data.getAsJsonObject();
            // Only payloads whose "message" is a primitive are recorded; anything else is ignored.
            if (o.has("message") && o.get("message").isJsonPrimitive())
                heard.add(o.get("message").getAsString());
        });
        // The callbacks are registered before connect, so the confirmation cannot arrive with no
        // handler in place; the wait blocks until it does.
        consumer.connect();
        waitFor(() -> joined[0]);
        return subscription;
    }
}
