/*
 * Drives the splash, login, Facebook login, registration, password-recovery, profile-completion
 * and drawer screens under Robolectric against the AppTest server. Each test asserts which
 * activity a flow starts next and what ends up in Authentication and in the server's store. next
 * pops the next started Intent and returns its class name or null, while waitNext polls it for
 * flows whose navigation waits on a server reply; tests expecting no navigation call next right
 * after the action. Splash tests advance the main looper by three seconds, and a few tests stop
 * and restart the server to cover failed loads.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.view.Menu;
import android.support.design.widget.NavigationView;

import com.google.gson.JsonObject;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import br.com.beltebex.project.Activity.Pages.AboutEventActivity;
import br.com.beltebex.project.Activity.Pages.CompletarPerfilActivity;
import br.com.beltebex.project.Activity.Pages.ContatosActivity;
import br.com.beltebex.project.Activity.Pages.WebActivity;
import br.com.beltebex.project.Activity.Pages.FeedActivity;
import br.com.beltebex.project.Activity.Pages.ForgotPasswordActivity;
import br.com.beltebex.project.Activity.Pages.LoginActivity;
import br.com.beltebex.project.Activity.Pages.RegisterActivity;
import br.com.beltebex.project.Activity.Pages.SplashScreenActivity;
import br.com.beltebex.project.POJO.Authentication;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session restore, e-mail and Facebook login, sign-up, forgot password, complete profile, drawer. */
public class SignInTest extends AppTest {

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the following
     * one; tests that must inspect an intent before it is taken use peekNextStartedActivity.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String waitNext(Activity activity) throws Exception {
        String[] found = new String[1];
        // The assignment inside the condition keeps the class name found on the last poll, since
        // the lambda cannot assign a local variable.
        waitFor(() -> (found[0] = next(activity)) != null);
        return found[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void splashRestoresSession() throws Exception {
        signIn("ana@evento.example", "tok-ana");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The three-second idle runs out the splash delay; a session cached by signIn ends on the
        // feed, with the account's name restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(FeedActivity.class.getName(), waitNext(splash));
        assertEquals("Ana Souza", Authentication.getAuthenticated(context()).Nome);

        // An account signed in with the false argument lands on profile completion instead.
        signIn("bruno@evento.example", "tok-bruno", false);
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(CompletarPerfilActivity.class.getName(), next(splash));
    }

    @Test
    public void splashLeftDuringTheDelayOpensNothing() throws Exception {
        org.robolectric.android.controller.ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause().stop().destroy(); // Back during the three seconds
        // Running the looper past the delay after the splash is destroyed must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(next(splash.get()));
    }

    private LoginActivity login(String email, String password, boolean terms) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This wait relies on the event allowing registration, as closedRegistrationHidesSignUp
        // shows the button stays INVISIBLE otherwise.
        waitFor(() -> login.findViewById(R.id.bt_cadastro).getVisibility() == View.VISIBLE);
        type(login, R.id.et_email, email);
        type(login, R.id.et_senha, password);
        ((CheckBox) login.findViewById(R.id.checkbox_yazo)).setChecked(terms);
        login.findViewById(R.id.bt_logar).performClick();
        return login;
    }

    @Test
    public void loginOpensFeed() throws Exception {
        LoginActivity login = login("ana@evento.example", "senha123", true);
        // peek leaves the intent in place, so its flags can be checked and waitNext can still take
        // it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The feed stays in history, so Back from the screens it opens returns to it.
        assertEquals(0, shadowOf(login).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        assertEquals(FeedActivity.class.getName(), waitNext(login));
        assertEquals("ana@evento.example", Authentication.TokenAuthenticated.Email);
        assertEquals(1, Authentication.getAuthenticated(context()).Id);
    }

    @Test
    public void loginRefusesWrongPasswordAndUntickedTerms() throws Exception {
        LoginActivity login = login("ana@evento.example", "errada", true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password gives the server's toast and starts nothing.
        assertEquals("E-mail ou senha inválidos.", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));

        login = login("ana@evento.example", "senha123", false);
        // With the terms unticked a dialog is already showing right after the click, with no wait
        // needed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(login));
    }

    @Test
    public void closedRegistrationHidesSignUp() throws Exception {
        // The try/finally restores the flag on the shared store, so later tests see registration
        // open again.
        server.getStore().event().addProperty("allow_to_register", false);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitFor(() -> login.findViewById(R.id.ll_login).getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, login.findViewById(R.id.bt_cadastro).getVisibility());
            assertEquals(View.GONE, login.findViewById(R.id.bt_facebook_login).getVisibility());
        } finally {
            server.getStore().event().addProperty("allow_to_register", true);
        }
    }

    @Test
    public void facebookLoginOpensFeed() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.bt_facebook_login).getVisibility() == View.VISIBLE);
        // A hand-built token valid for an hour is fed straight to onSuccess, skipping the Facebook
        // screen; the server must map it to the account's e-mail.
        AccessToken token = new AccessToken("fb-ana", "000000000000000", "10", Collections.singleton("email"),
                null, null, new Date(System.currentTimeMillis() + 3600000), null, null);
        login.onSuccess(new LoginResult(token, Collections.singleton("email"), Collections.emptySet()));
        assertEquals(FeedActivity.class.getName(), waitNext(login));
        assertEquals("ana@evento.example", Authentication.TokenAuthenticated.Email);
    }

    @Test
    public void signUpThenCompleteProfile() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.checkbox_yazo)).setChecked(true);
        type(register, R.id.et_nome, "Eva Lima");
        type(register, R.id.et_email, "eva@evento.example");
        type(register, R.id.et_senha, "segredo");
        register.findViewById(R.id.bt_sign_up).performClick();
        // A new account goes to profile completion rather than to the feed.
        assertEquals(CompletarPerfilActivity.class.getName(), waitNext(register));
        assertEquals("eva@evento.example", Authentication.TokenAuthenticated.Email);

        // The same e-mail again is refused with the server's message.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.checkbox_yazo)).setChecked(true);
        type(register, R.id.et_nome, "Eva Lima");
        type(register, R.id.et_email, "eva@evento.example");
        type(register, R.id.et_senha, "segredo");
        register.findViewById(R.id.bt_sign_up).performClick();
        waitFor(() -> "Este e-mail já está cadastrado.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpStopsAtMissingField() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.checkbox_yazo)).setChecked(true);
        // Only the e-mail is filled, so the name check fails first: the field error is set, the
        // spinner stays hidden and no user is stored.
        type(register, R.id.et_email, "sem-nome@evento.example");
        register.findViewById(R.id.bt_sign_up).performClick();
        assertEquals(context().getString(R.string.digite_seu_nome), ((EditText) register.findViewById(R.id.et_nome)).getError().toString());
        assertEquals(View.GONE, register.findViewById(R.id.progress_bar).getVisibility());
        assertNull(server.getStore().userByEmail("sem-nome@evento.example"));
    }

    @Test
    public void forgotPassword() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.et_email, "ana@evento.example");
        forgot.findViewById(R.id.bt_recovery_password).performClick();
        TextView button = forgot.findViewById(R.id.bt_recovery_password);
        // On success the button turns into a way back and the info text names the e-mail.
        waitFor(() -> "Voltar ao início".equals(button.getText().toString()));
        assertTrue(((TextView) forgot.findViewById(R.id.tv_info)).getText().toString().contains("ana@evento.example"));

        forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Submitting with no e-mail shows tv_error at once.
        forgot.findViewById(R.id.bt_recovery_password).performClick();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.tv_error).getVisibility());
    }

    @Test
    public void completeProfile() throws Exception {
        signIn("bruno@evento.example", "tok-bruno", false);
        CompletarPerfilActivity profile = Robolectric.buildActivity(CompletarPerfilActivity.class).setup().get();
        Spinner states = profile.findViewById(R.id.et_states);
        Spinner cities = profile.findViewById(R.id.et_cities);
        // Waits until both spinners are filled; no city is picked, so the saved "São Paulo" is the
        // default selection.
        waitFor(() -> states.getCount() > 0 && cities.getCount() > 0);
        type(profile, R.id.et_nome, "Bruno Alves");
        type(profile, R.id.et_cpf, "12345678900");
        type(profile, R.id.et_instituicao, "Beltebex");
        profile.findViewById(R.id.bt_salvar).performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(0, shadowOf(profile).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        assertEquals(FeedActivity.class.getName(), waitNext(profile));
        assertTrue(Authentication.TokenAuthenticated.CadastroCompleto);
        JsonObject saved = server.getStore().userByEmail("bruno@evento.example");
        assertEquals("Beltebex", saved.get("company").getAsString());
        assertEquals("São Paulo", saved.get("city").getAsString());
    }

    @Test
    public void completeProfileSavesWhenStatesDidNotLoad() throws Exception {
        signIn("bruno@evento.example", "tok-bruno", false);
        // The port is kept so the server can return on the address the app already uses; it is
        // down while the screen loads its states and back before saving, which must still succeed
        // and store the cpf.
        int port = server.getPort();
        server.stop();
        server = null;
        CompletarPerfilActivity profile = Robolectric.buildActivity(CompletarPerfilActivity.class).setup().get();
        waitFor(() -> profile.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        server = StandInServer.start(port);
        type(profile, R.id.et_nome, "Bruno Lima");
        type(profile, R.id.et_cpf, "12345678900");
        profile.findViewById(R.id.bt_salvar).performClick();
        assertEquals(FeedActivity.class.getName(), waitNext(profile));
        assertEquals("12345678900", server.getStore().userByEmail("bruno@evento.example").get("cpf").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real image file to crop and upload
    public void completeProfileUploadsANewPhotoOverTheAccountOne() throws Exception {
        // Photo is pointed at an existing image before the screen opens; cropNewPhoto then
        // supplies a new one, and clearing the started intents leaves waitNext only the feed.
        signIn("bruno@evento.example", "tok-bruno", false).Photo = context().getString(R.string.base_url) + "images/produto.png";
        CompletarPerfilActivity profile = Robolectric.buildActivity(CompletarPerfilActivity.class).setup().get();
        cropNewPhoto(profile);
        shadowOf(profile).clearNextStartedActivities();

        type(profile, R.id.et_nome, "Bruno Lima");
        type(profile, R.id.et_cpf, "12345678900");
        profile.findViewById(R.id.bt_salvar).performClick();
        assertEquals(FeedActivity.class.getName(), waitNext(profile));
        String avatar = server.getStore().userByEmail("bruno@evento.example").get("avatar").getAsString();
        // The stored avatar must be under uploads/, meaning the new photo replaced the account's
        // URL.
        assertTrue(avatar, avatar.startsWith(context().getString(R.string.base_url) + "uploads/"));
    }

    @Test
    public void completeProfileNeedsName() throws Exception {
        signIn("bruno@evento.example", "tok-bruno", false);
        CompletarPerfilActivity profile = Robolectric.buildActivity(CompletarPerfilActivity.class).setup().get();
        type(profile, R.id.et_nome, "");
        profile.findViewById(R.id.bt_salvar).performClick();
        // An empty name is caught on the click itself, so the error is there at once and nothing
        // is started.
        assertEquals("Informe seu nome completo.", ((EditText) profile.findViewById(R.id.et_nome)).getError().toString());
        assertNull(next(profile));
    }

    @Test
    public void drawerMenuHeaderAndLogout() throws Exception {
        signIn("ana@evento.example", "tok-ana");
        AboutEventActivity screen = Robolectric.buildActivity(AboutEventActivity.class).setup().get();
        Menu menu = ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu();
        waitFor(() -> menu.size() > 0);
        View header = ((NavigationView) screen.findViewById(R.id.navigation_view)).getHeaderView(0);
        TextView points = header.findViewById(R.id.tv_pontos);
        // The header's points view must become visible and show the account's 120 points.
        waitFor(() -> points.getVisibility() == View.VISIBLE && points.getText().toString().contains("120"));

        // Menu ids 2 and 99 open the contacts and web screens; 1000 logs out, clears
        // TokenAuthenticated and opens the login.
        menu.performIdentifierAction(2, 0);
        assertEquals(ContatosActivity.class.getName(), next(screen));
        menu.performIdentifierAction(99, 0);
        assertEquals(WebActivity.class.getName(), next(screen));
        menu.performIdentifierAction(1000, 0);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The screens opened before it close too, so back from the login leaves the app.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(Authentication.TokenAuthenticated);
    }
}
