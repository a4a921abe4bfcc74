/*
 * Shows the splash screen, starts analytics, crash reporting and push messaging, then after a
 * fixed delay routes the user based on the cached authentication token. ServiceGenerator gets this
 * activity as its context and loads the token cache before the delayed runnable reads
 * Authentication.TokenAuthenticated. With no token the login screen opens with a shared-element
 * transition. With an incomplete profile the profile completion screen opens. Otherwise the
 * authenticated user is fetched and stored, the push token is sent, and the feed opens; an error
 * response or a network failure there falls back to the login screen.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.firebase.client.Firebase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Same object as this, kept so the anonymous callbacks can pass the activity as a Context
     * without qualifying this.
     */
    private SplashScreenActivity activity;
    /**
     * Delay in milliseconds before routing; 3000 keeps the splash visible for three seconds.
     */
    private static int SPLASH_TIMEOUT = 3000;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the delayed routing, so that onDestroy can drop it when the splash closes first.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install loads the secondary dex files on devices without native multidex
        // support, so it has to run here, before any class from those files is used.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so the ServiceGenerator calls later in onCreate and in the
        // callbacks have a context to work with.
        ServiceGenerator.context = this;
        super.onCreate(savedInstanceState);
        // Starts App Center for the whole application with its analytics and crash reporting
        // modules.
        AppCenter.start(getApplication(), "YOUR_APPCENTER_APP_SECRET",
                Analytics.class, Crashes.class);
        Firebase.setAndroidContext(SplashScreenActivity.this);
        // Obtain the FirebaseAnalytics instance.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Subscribes this device to the messaging topic named "1".
        FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(1));
        activity = this;
        setContentView(R.layout.activity_splash_screen);
        // On Android 8.0 and above a notification needs an existing channel, so the channel is
        // created before anything can be posted.
        createNotificationChannel();
        // Must run before the delayed runnable, which reads Authentication.TokenAuthenticated as
        // filled from this cache.
        ServiceGenerator.LoadTokenCache(getBaseContext());

        // Three branches: no cached token opens login; a token whose CadastroCompleto is false
        // opens profile completion with type "complete"; a token with a complete profile first
        // fetches the user from the server.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Authentication.TokenAuthenticated != null) {
                    if (Authentication.TokenAuthenticated.CadastroCompleto) {
                        Usuario_API usuario_api = ServiceGenerator.retrofit().create(Usuario_API.class);

                        BuscarUsuarioAutenticado(usuario_api);
                    } else {
                        Intent i = new Intent(SplashScreenActivity.this, CompletarPerfilActivity.class);
                        i.putExtra("type", "complete");
                        startActivity(i);
                        // Finishing removes the splash from the back stack, so pressing back on
                        // the next screen does not return here.
                        finish();
                    }
                } else {
                    OpenLoginActivity();
                }
            }
        }, SPLASH_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        // Passing null clears every pending callback and message on this handler, not only the
        // routing runnable.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends the device's current push token under user.firebase_uid. When getToken returns null
     * the inner map stays empty and the request goes out as {"user":{}}. A body replaces the
     * stored authenticated user; an error response or failure only shows a toast.
     */
    private void updateFireBaseId() {
        Map<String, String> ParametersUser = new HashMap();

        if (FirebaseInstanceId.getInstance().getToken() != null) {
            ParametersUser.put("firebase_uid", FirebaseInstanceId.getInstance().getToken());
        }

        Map<String, Map<String, String>> APIParameters = new HashMap();
        APIParameters.put("user", ParametersUser);

        ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                .updateFirebaseId(ServiceGenerator.getHeaders(this.getBaseContext()), APIParameters)
                .enqueue(new Callback<Usuario>() {
                    @Override
                    public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                        if (response.body() != null) {
                            Authentication.setAuthenticated(activity, response.body());
                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(activity, error.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Usuario> call, Throwable t) {
                        Toast.makeText(activity, "Algo deu errado!", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Fetches the user for the cached token's headers. A 2xx response is stored as the
     * authenticated user, then triggers updateFireBaseId and opens the feed while finishing the
     * splash. Any other status shows the parsed server error and opens login; a network failure
     * shows a connection message and opens login.
     */
    private void BuscarUsuarioAutenticado(Usuario_API usuario_api) {
        // Busca Informações do Usuário
        usuario_api.GetUserAuthenticated(ServiceGenerator.getHeaders(this.getBaseContext()))
                .enqueue(new Callback<Usuario>() {
                    @Override
                    public void onResponse(Call<Usuario> call, Response<Usuario> response) {

                        if (response.isSuccessful()) {
                            Authentication.setAuthenticated(getBaseContext(), response.body());

                            /// Atualizando FireBaseID
                            updateFireBaseId();

                            Intent intent = new Intent(SplashScreenActivity.this, FeedActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                            OpenLoginActivity();
                        }
                    }

                    @Override
                    public void onFailure(Call<Usuario> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor. \n Tente novamente.", Toast.LENGTH_SHORT).show();
                        OpenLoginActivity();
                    }
                });
    }

    /**
     * Registers a channel with id "yazo" at default importance, using the app name as both its
     * name and description. Creating a channel whose id already exists only updates its name and
     * description, so calling this on every launch adds no duplicates.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("yazo", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * The logo and the root layout are paired with the transition names "Logo" and "Background",
     * so views on the next screen with the same names animate from these. Unlike the other
     * branches, this one does not call finish, so the splash stays on the back stack.
     */
    private void OpenLoginActivity() {
        Pair<View, String> pair1 = Pair.create(findViewById(R.id.logo), "Logo");
        Pair<View, String> pair2 = Pair.create(findViewById(R.id.activity_splash_screen), "Background");
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair1, pair2);
        Intent it = new Intent(this, LoginActivity.class);
        ActivityCompat.startActivity(activity, it, compat.toBundle());
    }
}
