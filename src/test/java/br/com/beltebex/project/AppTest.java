package br.com.beltebex.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.firebase.client.Firebase;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.firebase.provider.FirebaseInitProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.Callable;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.UsuarioUtils;
import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: the stand-in server on the base_url setting's port, and a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null)
            server = StandInServer.start(URI.create(context().getString(R.string.base_url)).getPort());
        ServiceGenerator.context = context(); // as the splash does at every start
        Firebase.setAndroidContext(context());
        UsuarioUtils.Logout(context());
        // Android starts the manifest's providers before any activity; Robolectric leaves that to the test.
        if (FirebaseApp.getApps(context()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "br.com.beltebex.project.firebaseinitprovider");
            Robolectric.setupContentProvider(FacebookInitProvider.class, "br.com.beltebex.project.FacebookInitProvider");
        }
    }

    /** A test class may run in its own sandbox (with its own copy of this class): free the port. */
    @AfterClass
    public static void stopServer() {
        if (server != null)
            server.stop();
        server = null;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Measures and lays the view out at exactly this size, as a screen would. */
    protected static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Lays the view out at the size of the test device's screen. */
    protected static void layOutOnScreen(View view) {
        android.util.DisplayMetrics screen = context().getResources().getDisplayMetrics();
        layOut(view, screen.widthPixels, screen.heightPixels);
    }

    /** Caches a sign-in as LoginActivity does after the server accepted it. */
    protected static Authentication signIn(String email, String token) {
        return signIn(email, token, true);
    }

    protected static Authentication signIn(String email, String token, boolean complete) {
        Authentication auth = new Authentication();
        auth.Email = email;
        auth.Token = token;
        auth.CadastroCompleto = complete;
        UsuarioUtils.setUsuarioAutenticado(context(), auth);
        Authentication.setAuthenticated(context(), new Gson().fromJson(server.getStore().userByEmail(email), Usuario.class));
        return auth;
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not met in 20 s");
    }

    /** Picks a new photo with the screen's photo button and hands it back cropped, as the cropper does. */
    protected static void cropNewPhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.bt_editar_foto).performClick();
        Intent cropping = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        File photo = new File(context().getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(screen).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The visible texts of a screen, for assertions and the start's print. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
