/*
 * Runs the sign-in screen. It first asks the server whether registration is open, then fades in
 * the login form with or without the register and Facebook buttons. The user signs in with email
 * and password or through Facebook, and both paths store the returned Authentication. Next, either
 * the user is sent to complete the profile, or the full user is fetched and saved, the device
 * token is written to Firebase and the feed opens. The progress bar is shown when a sign-in starts
 * and hidden on every sign-in error path.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Evento_API;
import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.allow_register;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.client.Firebase;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends AppCompatActivity implements FacebookCallback<LoginResult> {
    /**
     * Built with Usuario.class in onCreate and shared by checkAllowRegister and mApi; the Facebook
     * path builds its own Retrofit.
     */
    private Retrofit mRetrofit;
    private TextView bt_cadastro;
    private TextView bt_esqueci_senha;
    private EditText et_password;
    private EditText et_email;
    /**
     * Holds the body of the last email or Facebook sign-in response.
     */
    private Authentication authentication;
    private Usuario_API mApi;
    private CallbackManager callbackManager;
    private LinearLayout ll_login;
    private LoginButton fb_button;
    /**
     * Refers to this activity inside anonymous listeners, where this would mean the listener.
     */
    private LoginActivity mActivity;
    private Button bt_login;
    private CheckBox checkBox_client;
    /**
     * Must be checked before email sign-in is allowed.
     */
    private CheckBox checkBox_yazo;
    private LinearLayout ll_client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must exist before registerCallback below; onActivityResult forwards results to it so the
        // Facebook callbacks fire.
        callbackManager = CallbackManager.Factory.create();
        mActivity = this;
        // Transition names for the shared elements
        android.support.v4.view.ViewCompat.setTransitionName(findViewById(R.id.logo), "Logo");
        android.support.v4.view.ViewCompat.setTransitionName(findViewById(R.id.activity_login), "Background");

        mRetrofit = ServiceGenerator.retrofit(Usuario.class);
        mApi = mRetrofit.create(Usuario_API.class);


        // checkAllowRegister runs before constructor assigns ll_login, bt_cadastro and fb_button.
        // This works because its callback is delivered later on the main thread, after onCreate
        // has returned.
        checkAllowRegister();
        constructor();
        // Requests the email and public profile permissions on the Facebook login.
        fb_button.setReadPermissions("email", "public_profile");
        // Callback registration
        fb_button.registerCallback(callbackManager, this);

        fb_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown only when no Facebook session exists, that is, when this
                // click starts a login whose callbacks hide it again.
                if (AccessToken.getCurrentAccessToken() == null) {
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.bt_cadastro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo and background names match those set in onCreate. All six names must
                // match the transition names in the register screen for the shared-element
                // animation to pair the views.
                Pair<View, String> pair1 = Pair.create(findViewById(R.id.logo), "Logo");
                Pair<View, String> pair2 = Pair.create(findViewById(R.id.activity_login), "Background");
                Pair<View, String> pair3 = Pair.create(findViewById(R.id.et_email), "Email");
                Pair<View, String> pair4 = Pair.create(findViewById(R.id.et_senha), "Senha");
                Pair<View, String> pair5 = Pair.create(findViewById(R.id.bt_logar), "Logar");
                Pair<View, String> pair6 = Pair.create(findViewById(R.id.bt_cadastro), "Cadastrar");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, pair1, pair2, pair3, pair4, pair5, pair6);

                Intent intent = new Intent(mActivity, RegisterActivity.class);
                ActivityCompat.startActivity(mActivity, intent, options.toBundle());
            }
        });

        bt_esqueci_senha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.bt_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.startActivity(LoginActivity.this, "https://company.example/politica-de-privacidade/", "Termos de Uso e Política de Privacidade");
            }
        });

        findViewById(R.id.bt_terms_client).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.startActivity(LoginActivity.this, "", "Termos de Uso e Política de Privacidade");
            }
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email sign-in is gated on the terms checkbox; otherwise a dialog explains why
                // nothing happened.
                if (checkBox_yazo.isChecked()) {
                    AutenticarUsuario();
                } else {
                    showCheckboxMessage();
                }
            }
        });

    }

    /**
     * Shows a one-button dialog asking the user to accept the terms checkbox.
     */
    public void showCheckboxMessage() {
        new AlertDialog.Builder(LoginActivity.this).setMessage(getResources().getString(R.string.checkbox_message_login)).setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * Binds the views and sets the hidden starting state. Register is invisible but keeps its
     * space, Facebook is gone, and the login panel is animated to alpha 0 so checkAllowRegister
     * can fade it in.
     */
    private void constructor() {
        bt_login = (Button) findViewById(R.id.bt_logar);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_senha);
        fb_button = (LoginButton) findViewById(R.id.bt_facebook_login);
        bt_cadastro = (TextView) findViewById(R.id.bt_cadastro);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        bt_esqueci_senha = (TextView) findViewById(R.id.bt_esqueci_senha);

        bt_cadastro.setVisibility(View.INVISIBLE);
        fb_button.setVisibility(View.GONE);
        ll_login.animate().alpha(0.f);

        checkBox_yazo = findViewById(R.id.checkbox_yazo);
        checkBox_client = findViewById(R.id.checkbox_client);

        ll_client = findViewById(R.id.fieldset_checkbox_client);
        ll_client.setVisibility(View.GONE);
    }

    /**
     * Asks the server whether registration is open for id 1. If not, the register and Facebook
     * buttons stay hidden. If so, both are shown. On failure the form is never revealed and only a
     * toast is shown.
     */
    private void checkAllowRegister() {
        Evento_API mApi = mRetrofit.create(Evento_API.class);
        mApi.getAllowToRegister(1).enqueue(new Callback<allow_register>() {
            @Override
            public void onResponse(@NonNull Call<allow_register> call, @NonNull Response<allow_register> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (!response.body().allow_to_register) {
                        ll_login.setVisibility(View.VISIBLE);
                        bt_cadastro.setVisibility(View.INVISIBLE);
                        fb_button.setVisibility(View.GONE);
                        // Fades the panel from alpha 0 to 1 over 1500 ms; both branches do this
                        // and differ only in the register and Facebook buttons.
                        ll_login.animate().alpha(1.f).setDuration(1500);
                    } else {
                        ll_login.setVisibility(View.VISIBLE);
                        bt_cadastro.setVisibility(View.VISIBLE);
                        fb_button.setVisibility(View.VISIBLE);
                        ll_login.animate().alpha(1.f).setDuration(1500);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<allow_register> call, @NonNull Throwable t) {
                Toast.makeText(getApplicationContext(), "Conecte-se a internet", Toast.LENGTH_LONG).show();
            }
        });
    }


    private void AutenticarUsuario() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Usuario usuario = new Usuario((String.valueOf(1) + "#" + et_email.getText().toString()), et_password.getText().toString());

        mApi.Signin(usuario).enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(@NonNull Call<Authentication> call, @NonNull Response<Authentication> response) {
                // The body is read before the success check; on an error it is null, and only the
                // error body is parsed through ErrorUtils.
                authentication = response.body();
                if (response.isSuccessful()) {
                    UsuarioUtils.setUsuarioAutenticado(getApplicationContext(), authentication);
                    // A complete profile continues to fetch the user; an incomplete one goes to
                    // the profile completion screen.
                    if (authentication.CadastroCompleto)
                        BuscarUsuarioAutenticado();
                    else
                        CompletarPerfil();
                } else {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Authentication> call, @NonNull Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called only after UsuarioUtils.setUsuarioAutenticado has stored the sign-in result, then
     * builds its request headers with ServiceGenerator.getHeaders.
     */
    private void BuscarUsuarioAutenticado() {
        mApi.GetUserAuthenticated(ServiceGenerator.getHeaders(getBaseContext())).enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(@NonNull Call<Usuario> call, @NonNull Response<Usuario> response) {
                if (response.isSuccessful()) {
                    Usuario usuario = response.body();
                    // The user is saved and the push token is written before the feed opens.
                    Authentication.setAuthenticated(getBaseContext(), usuario);
                    updateTokenOnFirebase(usuario);
                    IniciaAplicativo();
                } else {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Usuario> call, @NonNull Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the current Firebase instance token under 1/users/<user Id>/credentials/token; for Id
     * 42 the path is 1/users/42/credentials/token.
     */
    private void updateTokenOnFirebase(Usuario usuario) {
        Firebase firebaseDatabase = new Firebase("https://app-database.example/");
        firebaseDatabase.child(String.valueOf(1)).child("users").child(String.valueOf(usuario.Id)).child("credentials").child("token")
                .setValue(FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * The type extra is complete, and finish removes the login screen from the back stack.
     */
    private void CompletarPerfil() {
        Intent intent = new Intent(this, CompletarPerfilActivity.class);
        intent.putExtra("type", "complete");
        startActivity(intent);
        finish();
    }

    /**
     * These flags open the feed as a new task; the feed stays in history, so Back from the
     * screens opened from it returns there.
     */
    private void IniciaAplicativo() {
        Intent intent = new Intent(this, FeedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to callbackManager is what delivers the Facebook login result to onSuccess,
        // onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSuccess(LoginResult loginResult) {
        Retrofit retrofit = ServiceGenerator.retrofit();
        Usuario_API api = retrofit.create(Usuario_API.class);

        api.FacebookAuthentication(loginResult.getAccessToken().getToken(), 1).enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(@NonNull Call<Authentication> call, @NonNull Response<Authentication> response) {
                if (response.isSuccessful()) {
                    authentication = response.body();
                    UsuarioUtils.setUsuarioAutenticado(getApplicationContext(), authentication);
                    if (authentication.CadastroCompleto)
                        BuscarUsuarioAutenticado();
                    else
                        CompletarPerfil();
                }
                // Runs after both branches, including the one that leaves for another screen.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<Authentication> call, @NonNull Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onCancel() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(FacebookException e) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        Log.d("Facebook error", e.getMessage());
        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
