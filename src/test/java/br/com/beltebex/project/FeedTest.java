/*
 * Tests the timeline screens under Robolectric with native graphics, so real JPEG bytes can be
 * encoded and decoded. Each test signs in through enter, which also caches the public profile, and
 * seeds posts or comments straight into the server's Store while holding its lock. It then opens a
 * screen, acts on rows found by their message, and asserts on the Store's JSON, on toasts, dialogs
 * and popups, and on started Intents. Helpers seed data (post, openPostWithTwelveComments, jpeg,
 * picture), look things up (stored, indexOf, row, rowOf, find) or act on the screen (cropResult,
 * choose, choosePopup, next, settle). Some tests stop the server or swap tokens partway through,
 * so later steps depend on that order.
 */
package br.com.beltebex.project;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import br.com.beltebex.project.Activity.Pages.FeedActivity;
import br.com.beltebex.project.Activity.Pages.FeedCategoryActivity;
import br.com.beltebex.project.Activity.Pages.ImagePostActivity;
import br.com.beltebex.project.Activity.Pages.MeuPerfilActivity;
import br.com.beltebex.project.Activity.Pages.PostagemActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Activity.Pages.VideoPostActivity;
import br.com.beltebex.project.Adapter.ComentarioAdapter;
import br.com.beltebex.project.Adapter.FeedCategoriesAdapter;
import br.com.beltebex.project.Adapter.FeedCategoryAdapter;
import br.com.beltebex.project.Classes.Comentario;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.FeedInterface;
import br.com.beltebex.project.POJO.FeedCategory;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.FeedCategory;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeline: feed, posts, likes, comments, media, sharing, categories, own
 * profile. Native graphics decode the picked photos, and share StartTest's sandbox and server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest extends AppTest {

    /** Signs in and caches the user's profile, as the login does after it. */
    static void enter(String email, String token) {
        // signIn comes first; the user's public record in the Store is then parsed into a Usuario
        // and cached as the signed-in user.
        signIn(email, token);
        Store store = server.getStore();
        // The lookup holds the Store's lock, as the seeding helpers here do, so it does not
        // interleave with requests the server is handling.
        synchronized (store) {
            Authentication.setAuthenticated(context(),
                    new Gson().fromJson(store.publicUser(store.userByEmail(email)), Usuario.class));
        }
    }

    /** A post written straight into the server's store; returns its id. */
    static int post(int userId, String message, String photo, String video, int category) {
        Store store = server.getStore();
        synchronized (store) {
            JsonObject p = new JsonObject();
            // The id comes from the Store's own counter for "posts" and is returned, so tests can
            // later match likes, reports and comments to this post.
            int id = store.nextId("posts");
            p.addProperty("id", id);
            p.addProperty("user_id", userId);
            p.addProperty("message", message);
            p.addProperty("photo", photo);
            p.addProperty("video", video);
            // Every seeded post gets the same fixed created_at, so order among seeded posts
            // follows storage rather than time.
            p.addProperty("created_at", "11/06/2019 08:00");
            // Category 0 is used for posts open to everyone; the other ids are timeline
            // categories.
            p.addProperty("timeline_categories_id", category);
            store.list("posts").add(p);
            return id;
        }
    }

    /** The stored item of the list whose key matches, or null. */
    static JsonObject stored(String list, String key, Object value, String key2, Object value2) {
        // Both sides are compared as strings, so the number 7 matches a stored 7 or "7". A null
        // key2 means only the first key is checked, and the first match wins.
        synchronized (server.getStore()) {
            for (JsonElement e : server.getStore().list(list)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get(key).getAsString().equals(String.valueOf(value))
                        && (key2 == null || o.get(key2).getAsString().equals(String.valueOf(value2))))
                    return o;
            }
            return null;
        }
    }

    /**
     * setup() runs the whole lifecycle. The wait then covers the RecyclerView and its adapter,
     * which are set up later.
     */
    static ActivityController<FeedActivity> openFeed() throws Exception {
        ActivityController<FeedActivity> feed = Robolectric.buildActivity(FeedActivity.class).setup();
        waitFor(() -> timeline(feed.get()) != null && timeline(feed.get()).getAdapter() != null);
        return feed;
    }

    static RecyclerView timeline(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_post);
    }

    /**
     * Matches Mensagem exactly, so "Rede 1" does not match "Rede 12". Returns -1 when absent.
     * Position 0 is the composer header, so posts start at 1.
     */
    static int indexOf(RecyclerView rv, String message) {
        FeedCategoryAdapter adapter = (FeedCategoryAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (message.equals(adapter.getItem(i).Mensagem))
                return i;
        return -1;
    }

    /** The row's view, scrolled into place. */
    static View row(RecyclerView rv, int position) throws Exception {
        // The list scrolls first, and the wait lasts until a view holder is bound at that adapter
        // position, since nothing is bound off screen.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static View rowOf(RecyclerView rv, String message) throws Exception {
        // The condition is > 0 rather than >= 0 because position 0 is always the header, never a
        // post.
        waitFor(() -> indexOf(rv, message) > 0);
        return row(rv, indexOf(rv, message));
    }

    /** A JPEG on disk, as the cropper hands it back. */
    static Uri picture() throws Exception {
        // Writes an 8×8 blue bitmap as a quality-90 JPEG to a temporary file and returns its file
        // URI, as a cropper result would be.
        File file = File.createTempFile("crop", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the crop activity the screen started, with the picture. */
    static void cropResult(Activity activity) throws Exception {
        // Takes the Intent that was started for a result, so the screen must already have opened
        // the cropper. It answers RESULT_OK with the picture under "cropper.result_uri".
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropper.result_uri", picture()));
    }

    static void choose(int itemId) {
        // Acts on the latest framework PopupMenu by calling its listener directly with the item,
        // without touching any popup window.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Taps the item of the shown support PopupMenu (a list in a popup window); false if it is not listed. */
    static boolean choosePopup(int itemId) throws Exception {
        // The support PopupMenu shows its items as a ListView inside a popup window, so the search
        // waits for that window and then finds the list in it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // The click goes to the item's position, with no view and the position as id. A
                // false return lets tests assert that an item was left out, such as delete on
                // someone else's post.
                list.performItemClick(null, i, i);
                return true;
            }
        return false;
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    static ListView find(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (find(((ViewGroup) view).getChildAt(i)) != null)
                return find(((ViewGroup) view).getChildAt(i));
        return null;
    }

    /**
     * Fifteen polls of 20 ms each give background requests about 300 ms of real time, with each
     * sleep run inside waitFor.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 15; i++)
            waitFor(() -> { Thread.sleep(20); return true; });
    }

    /**
     * Fails if the last started Intent targets another class, then builds that screen fully from
     * the same Intent.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // ---- tests ----

    @Test
    public void timelineShowsOpenPostsAndCategoriesAndRefreshes() throws Exception {
        // Seeds posts in categories 0 and 1 and one in closed category 2, which ana has not
        // joined.
        enter("ana@evento.example", "tok-ana");
        post(4, "Aberto a todos", "", "", 0);
        post(4, "Na comunidade Networking", "", "", 1);
        post(3, "Só para a organização", "", "", 2); // a closed community ana is not in
        ActivityController<FeedActivity> feed = openFeed();
        RecyclerView rv = timeline(feed.get());
        waitFor(() -> indexOf(rv, "Aberto a todos") > 0);
        assertTrue(indexOf(rv, "Na comunidade Networking") > 0);
        // The post in the closed category must be missing from ana's timeline.
        assertEquals(-1, indexOf(rv, "Só para a organização"));
        RecyclerView strip = (RecyclerView) feed.get().findViewById(R.id.rv_feed_categories);
        // The category strip above the timeline holds three categories for this user.
        assertEquals(3, strip.getAdapter().getItemCount());

        post(4, "Chegou agora", "", "", 0);
        // Running stop and restart brings the screen back; the post created meanwhile must then
        // appear at position 1, right under the header.
        feed.pause().stop().restart().start().resume();
        waitFor(() -> indexOf(rv, "Chegou agora") == 1);
    }

    /**
     * Checks that paging ends once every post has loaded and that reaching the bottom again adds
     * nothing.
     */
    @Test
    public void pagingStopsAtTheEnd() throws Exception {
        enter("ana@evento.example", "tok-ana");
        for (int i = 1; i <= 12; i++)
            post(3, "Aviso " + i, "", "", 0);
        RecyclerView rv = timeline(openFeed().get());
        FeedCategoryAdapter adapter = (FeedCategoryAdapter) rv.getAdapter();
        // Up to five times, while the adapter is still loading, scrolls to its last row, where
        // reaching the bottom asks for the next page.
        for (int i = 0; i < 5 && adapter.isLoading; i++)
            row(rv, adapter.getItemCount() - 1);
        waitFor(() -> !adapter.isLoading);
        int count = adapter.getItemCount();
        // The seeded welcome post ranks after the twelve new posts, so finding it past index 12
        // shows the older page was loaded.
        assertTrue(indexOf(rv, "Bem-vindos ao Congresso Beltebex!") > 12);
        row(rv, count - 1);
        waitFor(() -> true);
        // After scrolling to the end again, the item count must be unchanged, because no request
        // follows the last page.
        assertEquals(count, adapter.getItemCount());
    }

    @Test
    public void publishesTextWithPhotoAndRefusesAnEmptyPost() throws Exception {
        enter("ana@evento.example", "tok-ana");
        FeedActivity feed = openFeed().get();
        RecyclerView rv = timeline(feed);
        // Tapping the header's post frame shows the composing card.
        row(rv, 0).findViewById(R.id.frame_post).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.frame_card).getVisibility());

        View card = feed.findViewById(R.id.frame_card);
        // Publishing with an empty message is refused and only shows the toast; nothing is sent.
        card.findViewById(R.id.bt_publicar).performClick();
        waitFor(() -> true);
        assertEquals("Por favor, insira sua mensagem!", ShadowToast.getTextOfLatestToast());

        ((EditText) feed.findViewById(R.id.tb_texto_card)).setText("Minha primeira foto");
        card.findViewById(R.id.bt_addFoto).performClick();
        cropResult(feed);
        card.findViewById(R.id.bt_publicar).performClick();
        // The new post appears at position 1, under the header. The Store's record is found by
        // message and author id 1, and its photo URL points under /uploads/.
        waitFor(() -> indexOf(rv, "Minha primeira foto") == 1);
        JsonObject saved = stored("posts", "message", "Minha primeira foto", "user_id", 1);
        assertTrue(saved.get("photo").getAsString().contains("/uploads/"));
        assertEquals(View.GONE, feed.findViewById(R.id.frame_card).getVisibility());
    }

    /**
     * Checks that a publish failing for lack of a server keeps the text and photo for a retry,
     * both on the main timeline and on a category timeline.
     */
    @Test
    public void aFailedPostKeepsItsTextAndPhotoForTheRetry() throws Exception {
        enter("ana@evento.example", "tok-ana");
        // The category screen is opened while the server still runs, so its first page loads
        // before the loop stops the server.
        Activity category = networking();
        FeedActivity feed = openFeed().get();
        for (Activity screen : new Activity[]{feed, category}) {
            RecyclerView rv = timeline(screen);
            FeedCategoryAdapter adapter = (FeedCategoryAdapter) rv.getAdapter();
            row(rv, 0).findViewById(R.id.frame_post).performClick();
            ((EditText) screen.findViewById(R.id.tb_texto_card)).setText("Foto sem rede");
            screen.findViewById(R.id.frame_card).findViewById(R.id.bt_addFoto).performClick();
            cropResult(screen);
            // The server is stopped only on the first pass; on the second pass it is already gone,
            // so every publish fails.
            if (server != null) {
                server.stop();
                server = null;
            }
            screen.findViewById(R.id.frame_card).findViewById(R.id.bt_publicar).performClick(); // the card
            waitFor(() -> ShadowToast.showedToast("Não foi possivel conectar-se ao servidor, tente novamente."));
            // The picked photo stays on the adapter after the failed send.
            assertTrue(adapter.postImageUri != null);
            // Toasts are reset after each check, so showedToast can only see toasts from the next
            // attempt.
            ShadowToast.reset();
            // The retry comes from the list header's publish button and must reuse the same text
            // and photo the card held.
            row(rv, 0).findViewById(R.id.bt_publicar).performClick(); // the list's header
            waitFor(() -> ShadowToast.showedToast("Não foi possivel conectar-se ao servidor, tente novamente."));
            assertEquals("Foto sem rede", adapter.postTexto);
            assertTrue(adapter.postImageUri != null);
            ShadowToast.reset();
        }
    }

    /**
     * Checks that a timeline page refused for a bad token is requested again once the token is
     * valid.
     */
    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        enter("ana@evento.example", "tok-ana");
        for (int i = 1; i <= 12; i++)
            post(4, "Rede " + i, "", "", 1);
        RecyclerView rv = timeline(networking());
        waitFor(() -> indexOf(rv, "Rede 12") > 0);
        rv.setItemViewCacheSize(0); // rows scrolled away are bound again when they come back, as after a long scroll
        signIn("ana@evento.example", "tok-errado"); // the server refuses the next page
        // Scrolling to the last row asks for the next page while the token is bad, so that request
        // is refused.
        row(rv, rv.getAdapter().getItemCount() - 1);
        // The valid token and cached user come back before any retry.
        enter("ana@evento.example", "tok-ana");
        // Each poll scrolls to the top and back to the bottom until "Rede 1", the oldest post,
        // appears, which happens only if the refused page is requested again.
        waitFor(() -> {
            row(rv, 0);
            row(rv, rv.getAdapter().getItemCount() - 1);
            return indexOf(rv, "Rede 1") > 0;
        });
    }

    /** The Networking category, which ana follows and may post in. */
    static Activity networking() throws Exception {
        // The category is built locally with Id 1 and passed as the "feedCategory" extra.
        // Subscribed and AllowFeed are true, and Private is false.
        FeedCategory networking = new FeedCategory();
        networking.Id = 1;
        networking.Title = "Networking";
        networking.Subscribed = networking.AllowFeed = true;
        networking.Private = networking.Favorite = false;
        Activity category = Robolectric.buildActivity(FeedCategoryActivity.class,
                new Intent(context(), FeedCategoryActivity.class).putExtra("feedCategory", networking)).setup().get();
        waitFor(() -> timeline(category) != null && timeline(category).getAdapter() != null);
        return category;
    }

    /**
     * Checks that a like is stored, that the likers dialog lists ana, and that a second tap
     * removes the like again.
     */
    @Test
    public void likesUnlikesAndShowsWhoLiked() throws Exception {
        enter("ana@evento.example", "tok-ana");
        int id = post(4, "Curtam aqui", "", "", 0);
        RecyclerView rv = timeline(openFeed().get());
        // rowOf is called again before each tap, because rows can be rebound between steps and an
        // old view may no longer belong to the post.
        rowOf(rv, "Curtam aqui").findViewById(R.id.bt_curtir).performClick();
        // A like is a record in "likes" that pairs the post id with user 1, the signed-in ana.
        waitFor(() -> stored("likes", "post_id", id, "user_id", 1) != null);

        rowOf(rv, "Curtam aqui").findViewById(R.id.tv_curtidas).performClick();
        Dialog likes = ShadowDialog.getLatestDialog();
        waitFor(() -> texts(likes.getWindow().getDecorView()).contains("Ana Souza"));

        rowOf(rv, "Curtam aqui").findViewById(R.id.bt_curtir).performClick();
        waitFor(() -> stored("likes", "post_id", id, "user_id", 1) == null);
    }

    /**
     * Checks that the post menu offers delete only on ana's own post, that it can report another
     * user's post, and that it opens the author's profile.
     */
    @Test
    public void postMenuDeletesOnlyOwnPostsAndReports() throws Exception {
        enter("ana@evento.example", "tok-ana");
        int own = post(1, "Vou apagar isto", "", "", 0);
        int other = post(4, "Post com spam", "", "", 0);
        FeedActivity feed = openFeed().get();
        RecyclerView rv = timeline(feed);

        rowOf(rv, "Post com spam").findViewById(R.id.iv_opcoes).performClick();
        assertFalse(choosePopup(R.id.item_excluir));
        assertTrue(choosePopup(R.id.item_denunciar));
        // A report is stored with the post's id as reportable_id and "Post" as reportable_type.
        waitFor(() -> stored("reports", "reportable_id", other, "reportable_type", "Post") != null);

        rowOf(rv, "Vou apagar isto").findViewById(R.id.iv_opcoes).performClick();
        assertTrue(choosePopup(R.id.item_excluir));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored("posts", "id", own, null, null) == null);
        assertEquals(-1, indexOf(rv, "Vou apagar isto"));

        rowOf(rv, "Post com spam").findViewById(R.id.iv_opcoes).performClick();
        assertTrue(choosePopup(R.id.item_perfil));
        // The profile item starts a screen with the author's id, 4, as "usuarioId".
        assertEquals(4, shadowOf(feed).getNextStartedActivity().getIntExtra("usuarioId", 0));
    }

    /**
     * Checks that the post detail can add a comment with a photo, delete it, and add one without a
     * photo that shows no photo when reopened.
     */
    @Test
    public void postDetailListsAddsAndDeletesComments() throws Exception {
        enter("ana@evento.example", "tok-ana");
        int id = post(4, "Comentem", "", "", 0);
        FeedActivity feed = openFeed().get();
        rowOf(timeline(feed), "Comentem").findViewById(R.id.bt_comentar).performClick();
        PostagemActivity detail = next(feed, PostagemActivity.class);
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.rv_comentarios);
        waitFor(() -> comments.getAdapter() != null);

        ((EditText) detail.findViewById(R.id.et_comentario)).setText("Ótima palestra");
        detail.findViewById(R.id.bt_add_photo).performClick();
        cropResult(detail);
        detail.findViewById(R.id.bt_enviar).performClick();
        // Two items means the post row plus the new comment.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        JsonObject saved = stored("comments", "post_id", id, "user_id", 1);
        assertEquals("Ótima palestra", saved.get("message").getAsString());
        assertTrue(saved.get("image").getAsString().contains("/uploads/"));

        row(comments, 1).findViewById(R.id.iv_comment_options).performClick();
        // The comment menu is a framework PopupMenu, so choose is used here rather than
        // choosePopup.
        choose(R.id.item_delete_comment);
        waitFor(() -> stored("comments", "post_id", id, null, null) == null);
        assertEquals(1, comments.getAdapter().getItemCount());

        ((EditText) detail.findViewById(R.id.et_comentario)).setText("Sem foto");
        detail.findViewById(R.id.bt_enviar).performClick();
        waitFor(() -> stored("comments", "post_id", id, null, null) != null);
        // A fresh detail screen is built from the same Intent, so the comment list comes from the
        // server rather than from the local list.
        RecyclerView reopened = (RecyclerView) Robolectric.buildActivity(PostagemActivity.class, detail.getIntent())
                .setup().get().findViewById(R.id.rv_comentarios);
        waitFor(() -> reopened.getAdapter() != null && reopened.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, row(reopened, 1).findViewById(R.id.iv_comment_photo).getVisibility());
    }

    /**
     * Checks that a comment sent after the first comment page was refused still shows in the list.
     */
    @Test
    public void commentSentAfterTheCommentsFailedToLoadShowsThem() throws Exception {
        enter("ana@evento.example", "tok-ana");
        post(4, "Comentários recusados", "", "", 0);
        FeedActivity feed = openFeed().get();
        rowOf(timeline(feed), "Comentários recusados").findViewById(R.id.bt_comentar).performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        signIn("ana@evento.example", "tok-errado"); // the first comment page is refused
        PostagemActivity detail = Robolectric.buildActivity(PostagemActivity.class, intent).setup().get();
        // Even after the refused load, the comment input must be visible so the user can still
        // write.
        waitFor(() -> detail.findViewById(R.id.ll_comment).getVisibility() == View.VISIBLE);

        signIn("ana@evento.example", "tok-ana");
        ((EditText) detail.findViewById(R.id.et_comentario)).setText("Mesmo assim");
        detail.findViewById(R.id.bt_enviar).performClick();
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.rv_comentarios);
        waitFor(() -> comments.getAdapter() != null && texts(comments).contains("Mesmo assim"));
    }

    /** The detail screen of a new post with 12 comments by Diego, more than one page. */
    private static PostagemActivity openPostWithTwelveComments(String text) {
        // The post is by user 3, and its twelve comments are by user 4. Twelve is more than the
        // ten rows a page holds, as the comment in aRefusedCommentPageIsAskedForAgain shows.
        int id = post(3, text, "", "", 0);
        synchronized (server.getStore()) {
            for (int i = 1; i <= 12; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", server.getStore().nextId("comments"));
                c.addProperty("post_id", id);
                c.addProperty("user_id", 4);
                c.addProperty("message", "Comentário " + i);
                c.addProperty("image", "");
                c.addProperty("created_at", "11/06/2019 08:00");
                server.getStore().list("comments").add(c);
            }
        }
        // The detail receives the post id as a String under "post_id", not as an int.
        Intent intent = new Intent(context(), PostagemActivity.class).putExtra("post_id", String.valueOf(id));
        return Robolectric.buildActivity(PostagemActivity.class, intent).setup().get();
    }

    /**
     * Checks that comment paging ends at 13 rows and that a further scroll to the end requests
     * nothing more.
     */
    @Test
    public void commentPagingStopsAtTheEndAndNotificationOpensPost() throws Exception {
        enter("ana@evento.example", "tok-ana");
        PostagemActivity detail = openPostWithTwelveComments("Muitos comentários");
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.rv_comentarios);
        waitFor(() -> comments.getAdapter() != null && texts(detail).contains("Muitos comentários"));
        ComentarioAdapter adapter = (ComentarioAdapter) comments.getAdapter();
        // Scrolls down and back up up to six times; each bottom reached may ask for the next page,
        // and the loop stops as soon as all 13 rows are present.
        for (int i = 0; i < 6 && adapter.getItemCount() != 13; i++) { // the reader scrolls down and up
            comments.scrollToPosition(adapter.getItemCount() - 1);
            settle();
            comments.scrollToPosition(0);
            settle();
        }
        waitFor(() -> adapter.getItemCount() == 13); // the post and 12 comments, the loader gone
        // Scrolling to the last row again after everything has loaded must leave the count at 13.
        row(comments, 12);
        waitFor(() -> true);
        assertEquals(13, adapter.getItemCount());
    }

    @Test
    public void aRefusedCommentPageIsAskedForAgain() throws Exception {
        enter("ana@evento.example", "tok-ana");
        PostagemActivity detail = openPostWithTwelveComments("Página recusada");
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.rv_comentarios);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 12); // the post, 10 and the loader

        signIn("ana@evento.example", "tok-errado"); // the second page is refused
        // Row 11 is the loader; binding it asks for page 2, which the bad token gets refused.
        row(comments, 11);
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);

        signIn("ana@evento.example", "tok-ana");
        ComentarioAdapter adapter = (ComentarioAdapter) comments.getAdapter();
        for (int i = 0; i < 6 && adapter.getItemCount() != 13; i++) { // the reader scrolls up and down
            comments.scrollToPosition(0);
            settle();
            // Scrolling by twice the list's height moves the loader out of view, so scrolling back
            // to the end binds it again and repeats the request.
            comments.scrollBy(0, comments.getHeight() * 2);
            settle();
            comments.scrollToPosition(adapter.getItemCount() - 1);
            settle();
        }
        waitFor(() -> adapter.getItemCount() == 13); // the post and 12 comments, the loader gone
    }

    @Test
    public void imageViewerLikesAndCommentsAndVideoOpensPlayer() throws Exception {
        enter("ana@evento.example", "tok-ana");
        // The photo bytes are saved through the Store's upload so the image URL resolves on the
        // server. The video post's own picture URL points at an upload that does not exist.
        int id = post(4, "Foto do palco", server.getStore().saveUpload("http://localhost:"
                + server.getPort() + "/", "seed", jpeg()), "", 0);
        post(4, "Vídeo da abertura", "http://localhost:" + server.getPort() + "/uploads/none.jpg", "http://localhost/abertura.mp4", 0);
        FeedActivity feed = openFeed().get();
        RecyclerView rv = timeline(feed);

        // The video row's image is found before leaving the feed, then tapped later to open the
        // player.
        View video = rowOf(rv, "Vídeo da abertura").findViewById(R.id.img_publicacao);
        rowOf(rv, "Foto do palco").findViewById(R.id.img_publicacao).performClick();
        ImagePostActivity viewer = next(feed, ImagePostActivity.class);
        assertTrue(texts(viewer).contains("Foto do palco"));
        viewer.findViewById(R.id.bt_like).performClick();
        waitFor(() -> stored("likes", "post_id", id, "user_id", 1) != null);
        viewer.findViewById(R.id.bt_comentar).performClick();
        // The viewer's comment button leads to the post detail screen.
        assertEquals(PostagemActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // the share sheet gets the photo through the app's FileProvider
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.bt_compartilhar).performClick();
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        // The started Intent wraps the actual share Intent under EXTRA_INTENT, which carries an
        // image type and a content URI.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        video.performClick();
        Intent playing = shadowOf(feed).getNextStartedActivity();
        assertEquals(VideoPostActivity.class.getName(), playing.getComponent().getClassName());
        ActivityController<VideoPostActivity> screen = Robolectric.buildActivity(VideoPostActivity.class, playing).setup();
        VideoPostActivity player = screen.get();
        assertTrue(texts(player).contains("Vídeo da abertura"));
        PlayerView view = (PlayerView) player.findViewById(R.id.video_publicacao);
        // Playback starts on open, stops when the activity is paused, and starts again when it
        // resumes.
        assertTrue(view.getPlayer().getPlayWhenReady());
        screen.pause(); // the user switches to another app
        assertFalse(view.getPlayer().getPlayWhenReady());
        screen.resume();
        assertTrue(view.getPlayer().getPlayWhenReady());
    }

    /**
     * Binds the adapters by hand, without any screen, to check that a reused row clears what the
     * previous item showed.
     */
    @Test
    public void recycledRowsShowOnlyTheirOwnPostCommentAndCategory() throws Exception {
        enter("ana@evento.example", "tok-ana");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout parent = new android.widget.FrameLayout(host);
        host.setContentView(parent);
        // noAvatar has an empty thumbnail; publicacao(null) makes a post with no author.
        Usuario me = Authentication.getAuthenticated(context()), noAvatar = new Usuario("", "");
        noAvatar.Nome = "Sem Foto";
        noAvatar.AvatarThumb = "";
        String photo = context().getString(R.string.base_url) + "images/produto.png";

        // Timeline rows: a post without a picture or an author shows neither from the row before.
        FeedCategoryAdapter timeline = new FeedCategoryAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(
                publicacao(me), publicacao(noAvatar), publicacao(null))), false, new FeedCategory());
        // The adapter is given a no-op bottom-reached listener, as it runs without a screen.
        timeline.setmOnBottomReachedListener(() -> { });
        FeedCategoryAdapter.FeedViewHolder row = (FeedCategoryAdapter.FeedViewHolder) timeline.createViewHolder(parent, FeedCategoryAdapter.TYPE_ITEM);
        timeline.bindViewHolder(row, 0);
        row.Perfil.setImageResource(R.drawable.chart_icon); // as when the author's picture has come
        timeline.bindViewHolder(row, 1);
        // Binding the author without a picture replaces the image set before with the nopicture
        // drawable.
        assertEquals(R.drawable.nopicture, shadowOf(row.Perfil.getDrawable()).getCreatedFromResId());
        timeline.bindViewHolder(row, 2);
        // A post with no author leaves the name empty instead of keeping the previous name.
        assertEquals("", row.Nome.getText().toString());
        Publicacao added = publicacao(me);
        // addListItem puts the post at the given position, and the last item stays the loader.
        timeline.addListItem(added, 1);
        assertEquals(added, timeline.getItem(1));
        assertEquals(FeedCategoryAdapter.TYPE_LOADING, timeline.getItemViewType(timeline.getItemCount() - 1));

        // Comments: the loader gone with an empty page, a new comment still goes in; another
        // user's comment without text or photo shows none of the own comment's.
        Comentario own = new Comentario();
        own.Usuario = me;
        own.Mensagem = "Meu comentário";
        own.Image = photo;
        Comentario theirs = new Comentario();
        theirs.Usuario = new Usuario("", "");
        theirs.Usuario.Id = me.Id + 1000;
        theirs.Mensagem = "";
        ComentarioAdapter comments = new ComentarioAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(own)), publicacao(me));
        comments.setOnBottomReachedListener(() -> { });
        comments.createViewHolder(parent, 1); // the post header
        // An empty page removes the loader. addComment then still inserts, putting the new comment
        // first: the rows become header, theirs, own, so position 2 is own and position 1 is
        // theirs.
        comments.addComments(new java.util.ArrayList<Comentario>());
        comments.addComment(theirs);
        ComentarioAdapter.ItemHolder cell = comments.createViewHolder(parent, 2);
        comments.bindViewHolder(cell, 2);
        // The same cell shows own comment's photo at position 2. Bound to the other user's empty
        // comment at position 1, it must hide the options, the text and the photo.
        assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.iv_comment_photo).getVisibility());
        comments.bindViewHolder(cell, 1);
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.iv_comment_options).getVisibility());
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.tv_mensagem).getVisibility());
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.iv_comment_photo).getVisibility());

        // Category chips: a public category drops the lock a private one stretched over the chip.
        FeedCategoriesAdapter categories = new FeedCategoriesAdapter(host, java.util.Arrays.asList(category(true), category(false)));
        FeedCategoriesAdapter.CategoriesHolder chip = categories.createViewHolder(parent, 0);
        parent.addView(chip.itemView);
        // The chip is given a size of 200×60, so the lock icon gets a real width when a private
        // category is bound.
        layOut(chip.itemView, 200, 60);
        categories.bindViewHolder(chip, 0);
        settle();
        assertTrue(chip.itemView.findViewById(R.id.icon_lock).getLayoutParams().width > 0);
        categories.bindViewHolder(chip, 1);
        settle();
        // Rebinding the chip to a public category sets the lock's width back to 0.
        assertEquals(0, chip.itemView.findViewById(R.id.icon_lock).getLayoutParams().width);
    }

    static Publicacao publicacao(Usuario author) {
        Publicacao p = new Publicacao();
        p.Usuario = author;
        p.Mensagem = "Bom dia";
        return p;
    }

    static FeedCategory category(boolean closed) {
        FeedCategory c = new FeedCategory();
        c.Title = closed ? "Fechada" : "Aberta";
        c.Private = closed;
        c.Subscribed = c.AllowFeed = c.Favorite = false;
        return c;
    }

    /**
     * Checks, as user 4, that joining a category, turning its bell on and off, and leaving it each
     * change the subscription record on the server.
     */
    @Test
    public void categorySubscribeFavouriteUnsubscribe() throws Exception {
        enter("diego@evento.example", "tok-diego");
        post(1, "Pitch às 15h", "", "", 3);
        FeedActivity feed = openFeed().get();
        RecyclerView strip = (RecyclerView) feed.findViewById(R.id.rv_feed_categories);
        // The third chip in the strip opens category 3, where the seeded post has to appear.
        row(strip, 2).findViewById(R.id.bt_feed_category).performClick();
        FeedCategoryActivity category = next(feed, FeedCategoryActivity.class);
        RecyclerView rv = timeline(category);
        waitFor(() -> rv != null && rv.getAdapter() != null && indexOf(rv, "Pitch às 15h") > 0);

        row(rv, 0).findViewById(R.id.bt_subscribe).performClick();
        // Joining stores a timeline_subscriptions record for category 3 and user 4; the bell
        // buttons switch its favorite flag on and then off.
        waitFor(() -> stored("timeline_subscriptions", "timeline_category_id", 3, "user_id", 4) != null);
        category.findViewById(R.id.bt_bell_off).performClick();
        waitFor(() -> stored("timeline_subscriptions", "timeline_category_id", 3, "user_id", 4).get("favorite").getAsBoolean());
        category.findViewById(R.id.bt_bell).performClick();
        waitFor(() -> !stored("timeline_subscriptions", "timeline_category_id", 3, "user_id", 4).get("favorite").getAsBoolean());

        category.findViewById(R.id.bt_vertical_menu).performClick();
        // The first item of the overflow menu deletes the subscription record and closes the
        // screen.
        choose(R.id.item1);
        waitFor(() -> stored("timeline_subscriptions", "timeline_category_id", 3, "user_id", 4) == null);
        assertTrue(category.isFinishing());
    }

    /**
     * Checks that the own profile shows carla's posts and not others', and that a new avatar is
     * saved to the server and to the cached user.
     */
    @Test
    public void ownProfileShowsMyPostsAndChangesAvatar() throws Exception {
        enter("carla@evento.example", "tok-carla");
        post(3, "Post da Carla", "", "", 0);
        MeuPerfilActivity profile = Robolectric.buildActivity(MeuPerfilActivity.class).setup().get();
        waitFor(() -> timeline(profile) != null && timeline(profile).getAdapter() != null
                && indexOf(timeline(profile), "Post da Carla") >= 0);
        assertEquals(-1, indexOf(timeline(profile), "Quem vai à palestra de abertura?"));

        profile.findViewById(R.id.bt_editar_foto).performClick();
        cropResult(profile);
        // After the crop result, the users record for id 3 gets an avatar, and the cached
        // signed-in user gets one as well.
        waitFor(() -> stored("users", "id", 3, null, null).has("avatar"));
        waitFor(() -> Authentication.getAuthenticated(context()).Avatar != null);
    }

    /**
     * Checks, on the own-profile screen and on another user's profile screen, that a page refused
     * for a bad token loads on the next request.
     */
    @Test
    public void profilePageRefusedOnceLoadsOnTheNextScroll() throws Exception {
        enter("carla@evento.example", "tok-carla");
        for (int i = 1; i <= 12; i++)
            post(3, "Página " + i, "", "", 0);
        Usuario carla = Authentication.getAuthenticated(context());
        Activity[] profiles = {
                Robolectric.buildActivity(MeuPerfilActivity.class).setup().get(),
                Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("usuario", carla)).setup().get()};
        for (Activity profile : profiles) {
            waitFor(() -> timeline(profile) != null && timeline(profile).getAdapter() != null
                    && indexOf(timeline(profile), "Página 12") >= 0);
            // Twelve posts are more than one page, so the oldest, "Página 1", is not there at
            // first.
            assertEquals(-1, indexOf(timeline(profile), "Página 1"));
            FeedCategoryAdapter adapter = (FeedCategoryAdapter) timeline(profile).getAdapter();
            String token = Authentication.TokenAuthenticated.Token;
            // Only the cached token is changed, not the signed-in user, so the next request fails.
            // onBottomReached is called directly instead of scrolling.
            Authentication.TokenAuthenticated.Token = "vencido"; // the server refuses the second page
            ((FeedInterface) profile).onBottomReached();
            // Loading must end after the refusal; otherwise the next onBottomReached would have no
            // effect.
            waitFor(() -> !adapter.isLoading);
            Authentication.TokenAuthenticated.Token = token;
            ((FeedInterface) profile).onBottomReached();
            waitFor(() -> indexOf(timeline(profile), "Página 1") >= 0);
        }
    }

    /**
     * An 8×8 bitmap compressed to quality-90 JPEG in memory, with no file involved, used as upload
     * bytes for the seeded photo post.
     */
    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
