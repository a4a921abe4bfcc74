package br.com.beltebex.project;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Activity.Pages.AboutEventActivity;
import br.com.beltebex.project.Activity.Pages.ChatActivity;
import br.com.beltebex.project.Activity.Pages.EditarPerfilActivity;
import br.com.beltebex.project.Activity.Pages.NotificationInfoActivity;
import br.com.beltebex.project.Activity.Pages.NotificationsActivity;
import br.com.beltebex.project.Activity.Pages.ParticipantesActivity;
import br.com.beltebex.project.Activity.Pages.PostagemActivity;
import br.com.beltebex.project.Activity.Pages.QuizActivity;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.Services.MyFirebaseMessagingService;
import br.com.beltebex.project.Utils.ServiceGenerator;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile, my QR codes, about the event, the notification inbox and detail, push messages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image files for the photo crop and upload
public class EventInfoTest extends AppTest {

    // ---- edit profile ----

    @Test
    public void editProfileShowsTheProfileAndSavesIt() throws Exception {
        // signInAs signs in and also caches the profile, which the edit screen reads to prefill
        // its fields.
        signInAs("carla@evento.example", "tok-carla");
        // The record is fetched before the save and read again after it, and the assertions below
        // expect it to show the saved values.
        JsonObject stored = server.getStore().userById(3);
        Activity edit = editProfile();
        assertEquals("Carla Mendes", text(edit, R.id.et_nome));
        assertEquals("RJ", selected(edit, R.id.et_states));
        assertEquals("Feminino", selected(edit, R.id.et_gender));

        // With no CPF filled in, the save must be refused with an error on the CPF field.
        edit.findViewById(R.id.bt_salvar).performClick();
        assertEquals("Informe seu CPF completo.", ((EditText) edit.findViewById(R.id.et_cpf)).getError().toString());
        ((EditText) edit.findViewById(R.id.et_cpf)).setText("123.456.789-09");
        ((EditText) edit.findViewById(R.id.et_telefone)).setText("(21) 97777-0003");
        // The second save has CPF and phone filled in, and the toast marks the end of the server
        // round trip.
        edit.findViewById(R.id.bt_salvar).performClick();
        waitFor(() -> "Seus dados foram atualizados!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("(21) 97777-0003", stored.get("cellphone").getAsString());
        // The locally cached user must change too, not only the server record.
        assertEquals("(21) 97777-0003", Authentication.getAuthenticated(context()).Telefone);
        // Fields the form doesn't show keep their values.
        assertEquals("1990-03-15", stored.get("birt").getAsString());
        assertEquals("Feminino", stored.get("sex").getAsString());
        assertEquals("Rio de Janeiro", stored.get("city").getAsString());
    }

    @Test
    public void editProfileUploadsTheCroppedPhoto() throws Exception {
        // Diego is user 4 on the server, read back below with userById(4).
        signInAs("diego@evento.example", "tok-diego");
        Activity edit = editProfile();
        // Gives the form a cropped image so the save also uploads a photo, which is why the class
        // uses native graphics mode.
        cropNewPhoto(edit);

        ((EditText) edit.findViewById(R.id.et_cpf)).setText("987.654.321-00");
        edit.findViewById(R.id.bt_salvar).performClick();
        // The test waits until the cached Avatar is set, which marks the end of the upload and
        // save.
        waitFor(() -> Authentication.getAuthenticated(context()).Avatar != null);
        String avatar = server.getStore().userById(4).get("avatar").getAsString();
        // The message argument prints the actual URL on failure, and the avatar must sit under the
        // base URL's uploads path.
        assertTrue(avatar, avatar.startsWith(context().getString(R.string.base_url) + "uploads/"));
        assertEquals(avatar, Authentication.getAuthenticated(context()).Avatar);
    }

    @Test
    public void editProfileSavesWhenStatesAndCitiesDidNotLoad() throws Exception {
        signInAs("carla@evento.example", "tok-carla");
        // The port is kept so the restarted server answers at the same address as before.
        int port = server.getPort();
        // With the server down, the screen's loading of states and cities fails.
        server.stop();
        server = null;
        Firebase.setAndroidContext(context());
        // The screen is built directly, not through editProfile, because that helper waits for a
        // cities adapter that never arrives without the server.
        Activity edit = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        // Only the hidden progress bar is awaited, which is the sign that loading has given up.
        waitFor(() -> edit.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The server comes back only for the save itself.
        server = StandInServer.start(port);
        ((EditText) edit.findViewById(R.id.et_cpf)).setText("123.456.789-09");
        edit.findViewById(R.id.bt_salvar).performClick();
        waitFor(() -> "Seus dados foram atualizados!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = server.getStore().userById(3);
        // Although the spinners never got their lists, city and state must still be saved from the
        // cached profile.
        assertEquals("123.456.789-09", stored.get("cpf").getAsString());
        assertEquals("Rio de Janeiro", stored.get("city").getAsString());
        assertEquals("RJ", stored.get("state").getAsString());
    }

    /**
     * Opens the edit screen once both the progress bar is gone and the cities spinner has an
     * adapter, so later reads of selected rows have data.
     */
    private static Activity editProfile() throws Exception {
        Firebase.setAndroidContext(context()); // as the splash does
        Activity edit = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        waitFor(() -> edit.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && ((Spinner) edit.findViewById(R.id.et_cities)).getAdapter() != null);
        return edit;
    }

    /**
     * Renders the selected position through the spinner's adapter and returns that row's tv_titulo
     * text.
     */
    private static String selected(Activity activity, int id) {
        Spinner spinner = activity.findViewById(id);
        View row = spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner);
        return ((TextView) row.findViewById(R.id.tv_titulo)).getText().toString();
    }

    // ---- my QR codes, about the event ----

    @Test
    public void myQrCodesCarryMyBadgeAndMyStand() throws Exception {
        signInAs("diego@evento.example", "tok-diego");
        // Drawer items 50 and 53 open screens that draw QR images, and the decoded text must match
        // Diego's badge and his stand.
        assertEquals("user#hash-diego", qrText(fromDrawer(50)));
        assertEquals("qrcode#estande-alves", qrText(fromDrawer(53)));
    }

    @Test
    public void aboutEventShowsTheEventText() throws Exception {
        signInAs("ana@evento.example", "tok-ana");
        // Drawer item 11 opens the about screen, whose text loads asynchronously.
        Activity about = fromDrawer(11);
        waitFor(() -> text(about, R.id.tv_about).length() > 0);
        // The shown text must equal the event's about field exactly.
        assertEquals(server.getStore().event().get("about").getAsString(), text(about, R.id.tv_about));
        // The screen title must appear among the texts on screen.
        assertTrue(texts(about).contains("Sobre o evento"));
    }

    /** Decodes the QR code the screen shows, once it is drawn. */
    private static String qrText(Activity activity) throws Exception {
        ImageView image = activity.findViewById(R.id.img_qrcode);
        waitFor(() -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the bitmap's pixels row by row, with stride w, into one array for ZXing's
        // luminance source.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns luminance into black and white, and QRCodeReader throws if it
        // finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    // ---- inbox, detail ----

    @Test
    @Config(qualifiers = "h900dp") // every row on screen
    public void inboxOpensTheScreenOfEachNotification() throws Exception {
        // The inbox is reached as a user would, through the notification button in the drawer
        // header of a host screen.
        signInAs("ana@evento.example", "tok-ana");
        Activity host = Robolectric.buildActivity(AboutEventActivity.class).setup().get();
        ((NavigationView) host.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.bt_notification).performClick();
        // The inbox is built from the intent the host tried to start.
        Activity inbox = open(shadowOf(host).getNextStartedActivity());
        RecyclerView list = inbox.findViewById(R.id.rv_notification);
        // Six rows are expected, and the tall-screen qualifier lets the list lay them all out so
        // tap can find each one.
        waitFor(() -> list.getChildCount() == 6);

        // Each tap picks one row by title, and the started intent shows which screen opens and
        // with which extra.
        assertOpens(tap(inbox, list, "Carla Mendes"), ChatActivity.class, "UsuarioId", "3");
        assertOpens(tap(inbox, list, "Nova solicitação"), ParticipantesActivity.class, "request", true);
        assertOpens(tap(inbox, list, "Visite o estande"), NotificationInfoActivity.class, "produtoId", "1");
        assertOpens(tap(inbox, list, "Nova publicação"), PostagemActivity.class, "post_id", "1");
        assertOpens(tap(inbox, list, "Quiz liberado"), QuizActivity.class, "quiz_id", "1");
        // A plain notice starts no screen and instead shows its body in a dialog.
        assertNull(tap(inbox, list, "Bem-vindo"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("O credenciamento abre às 8h.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Clicks every laid-out row whose title matches and returns the next intent started from the
     * inbox, or null if none was started; rows not attached to the list are never searched.
     */
    private static Intent tap(Activity inbox, RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_titulo)).getText().toString()))
                row.performClick();
        }
        // getNextStartedActivity removes the intent it returns, so each call sees only what the
        // latest tap started.
        return shadowOf(inbox).getNextStartedActivity();
    }

    @Test
    public void infoDetailShowsTheInfoScoresAndOpensItsLink() throws Exception {
        signInAs("carla@evento.example", "tok-carla");
        JsonObject carla = server.getStore().userById(3);
        // Points are read before opening the detail screen, so the gain from viewing it can be
        // measured.
        int points = carla.get("points").getAsInt();
        // The id goes in as a String, the same type the inbox sends.
        Activity info = open(new Intent(context(), NotificationInfoActivity.class).putExtra("produtoId", "1"));
        View result = info.findViewById(R.id.result_frame);
        // The wait needs both the info title and the result frame, which becomes visible once
        // scoring is done.
        waitFor(() -> texts(info).contains("Estande Beltebex") && result.getVisibility() == View.VISIBLE);
        assertEquals("10", text(info, R.id.tv_ponto));
        // The server record must grow by exactly the shown amount; for example 40 points become
        // 50.
        assertEquals(points + 10, carla.get("points").getAsInt());

        // The access button must start an ACTION_VIEW intent carrying the info's link.
        info.findViewById(R.id.bt_acessar).performClick();
        Intent link = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://company.example/produtos", link.getDataString());
    }

    // ---- push messages ----

    @Test
    public void pushesBecomeNotificationsThatOpenTheirScreens() throws Exception {
        // The service is created but never bound, and each message goes straight to handleIntent
        // as a delivered push would.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // An empty userPhoto lets the chat notification post without waiting for an image.
        push(service, "type", "chat", "id", "3", "name", "Carla Mendes", "message", "Oi, Ana!",
                "chat_name", "Carla Mendes", "chat_token", "sala-3", "userPhoto", "");
        push(service, "type", "request", "title", "Nova solicitação", "body", "Diego quer ser seu contato.");
        push(service, "type", "quiz", "quiz_id", "1", "title", "Quiz liberado", "body", "Responda já.");
        push(service, "type", "qrcode_info", "qrcode_info_id", "1", "title", "Visite o estande", "body", "Pavilhão A.");
        push(service, "type", "post", "post_id", "1", "title", "Nova publicação", "body", "Veja a foto.");
        push(service, "type", "notification", "title", "Aviso", "body", "O credenciamento abre às 8h.");

        // Six pushes of six known types must give one notification each.
        assertEquals(6, notifications().getAllNotifications().size());
        Intent chat = opened("Carla Mendes");
        assertOpens(chat, ChatActivity.class, "UsuarioId", "3");
        assertEquals("sala-3", chat.getStringExtra("chat_token"));
        assertOpens(opened("Nova solicitação"), ParticipantesActivity.class, "request", true);
        assertOpens(opened("Quiz liberado"), QuizActivity.class, "quiz_id", "1");
        assertOpens(opened("Visite o estande"), NotificationInfoActivity.class, "produtoId", "1");
        assertOpens(opened("Nova publicação"), PostagemActivity.class, "post_id", "1");
        // A generic notice opens the inbox itself, and no extra is checked.
        assertEquals(NotificationsActivity.class.getName(), opened("Aviso").getComponent().getClassName());
    }

    @Test
    public void pushesAboutDifferentItemsKeepTheirOwnNotifications() throws Exception {
        // Pushes of the same type about different ids, or for requests with different titles, must
        // not replace one another.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push(service, "type", "chat", "id", "5", "name", "Eva", "message", "Oi");
        push(service, "type", "chat", "id", "6", "name", "Rui", "message", "Olá");
        push(service, "type", "quiz", "quiz_id", "7", "title", "Quiz 7", "body", "Responda");
        push(service, "type", "post", "post_id", "7", "title", "Post 7", "body", "Veja");
        push(service, "type", "qrcode_info", "qrcode_info_id", "1", "title", "Info 1", "body", "Veja");
        push(service, "type", "qrcode_info", "qrcode_info_id", "2", "title", "Info 2", "body", "Veja");
        push(service, "type", "request", "title", "Pedido 1", "body", "Aceite");
        push(service, "type", "request", "title", "Pedido 2", "body", "Aceite");

        // Eight pushes must give eight separate notifications.
        assertEquals(8, notifications().getAllNotifications().size());
        assertOpens(opened("Eva"), ChatActivity.class, "UsuarioId", "5");
        assertOpens(opened("Rui"), ChatActivity.class, "UsuarioId", "6");
        assertOpens(opened("Quiz 7"), QuizActivity.class, "quiz_id", "7");
        assertOpens(opened("Post 7"), PostagemActivity.class, "post_id", "7");
        assertOpens(opened("Info 1"), NotificationInfoActivity.class, "produtoId", "1");
        assertOpens(opened("Info 2"), NotificationInfoActivity.class, "produtoId", "2");
        assertOpens(opened("Pedido 1"), ParticipantesActivity.class, "request", true);
    }

    @Test
    public void chatPushWithTheSenderPhotoIsShownOnceThePhotoLoads() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Here the photo URL points at an image the server serves.
        push(service, "type", "chat", "id", "8", "name", "Lia", "message", "Oi",
                "userPhoto", context().getString(R.string.base_url) + "images/produto.png?lia");
        // The notification only appears after the image loads, so the loop collects garbage and
        // advances the main looper by 200 ms until it is posted.
        waitFor(() -> {
            System.gc(); // Picasso keeps a Target only weakly
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return notifications().getAllNotifications().size() == 1;
        });
        assertOpens(opened("Lia"), ChatActivity.class, "UsuarioId", "8");
    }

    @Test
    public void pushesWithoutAKnownTypeShowNothing() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // "enquete" is not a handled type, the next push has no type at all, and the bare Intent
        // has no extras.
        push(service, "type", "enquete", "title", "Nova enquete", "body", "Vote!");
        push(service, "title", "Sem tipo");
        service.handleIntent(new Intent());
        // Running queued main-looper work means a late notification would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    /**
     * The values alternate key and value, each stored as a String extra; an odd count throws
     * ArrayIndexOutOfBoundsException on data[i + 1].
     */
    private static void push(MyFirebaseMessagingService service, String... data) throws InterruptedException {
        Intent message = new Intent();
        for (int i = 0; i < data.length; i += 2)
            message.putExtra(data[i], data[i + 1]);
        service.handleIntent(message);
        // Runs the work the service queued on the main looper before the next push arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2); // ids taken from the clock differ, as between real pushes
    }

    /**
     * Shadow of the system NotificationManager, whose getAllNotifications lists what the service
     * posted.
     */
    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** What tapping the notification with the title opens; its intent must still be live. */
    private static Intent opened(String title) {
        // Uses the first notification whose EXTRA_TITLE equals the title.
        for (android.app.Notification n : notifications().getAllNotifications())
            if (title.equals(n.extras.getString(android.app.Notification.EXTRA_TITLE))) {
                // A canceled PendingIntent would do nothing when tapped, so the test fails here
                // before reading its intent.
                assertFalse(title, shadowOf(n.contentIntent).isCanceled());
                // getSavedIntent returns the Intent wrapped in the PendingIntent.
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        throw new AssertionError("no notification " + title);
    }

    // ---- helpers ----

    /** Signs in and caches the user's profile from the server, as the login does. */
    private static void signInAs(String email, String token) throws Exception {
        // After signIn, the real API client fetches the current user with the auth headers,
        // synchronously through execute().
        signIn(email, token);
        Usuario user = ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                .GetUserAuthenticated(ServiceGenerator.getHeaders(context())).execute().body();
        // Screens read the authenticated user from this cache.
        Authentication.setAuthenticated(context(), user);
    }

    /** The screen that the drawer item with the function id opens from an app screen. */
    private static Activity fromDrawer(int functionId) throws Exception {
        // AboutEventActivity serves only as a host screen with a drawer.
        Activity host = Robolectric.buildActivity(AboutEventActivity.class).setup().get();
        Menu menu = ((NavigationView) host.findViewById(R.id.navigation_view)).getMenu();
        // Drawer items arrive asynchronously, so the function id must exist before it is
        // triggered.
        waitFor(() -> menu.findItem(functionId) != null);
        // Flags 0 run the item's handler as a tap on it would.
        menu.performIdentifierAction(functionId, 0);
        return open(shadowOf(host).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // Builds and sets up whatever activity class the intent names and passes the intent so its
        // extras reach the screen; the cast is unchecked because the class is loaded by name.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /**
     * Checks the target class name and one extra, and the type counts: the String "3" does not
     * equal the Integer 3, and true must be a Boolean.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String key, Object value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals(value, extras.get(key));
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
