/*
 * Registers a new account from name, e-mail and password, then hands the signed-in session to
 * profile completion. onCreate assigns shared-element transition names first, then constructor()
 * looks up the views and attaches the click handlers. A sign-up tap checks the terms checkbox,
 * then ValidarCampos, and only then makes the asynchronous Register call. On success the callback
 * stores the returned Authentication and opens CompletarPerfilActivity; on an error response it
 * hides the progress bar and toasts each server message. The sign-in button goes back to
 * LoginActivity with a scene transition.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.UsuarioUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RegisterActivity extends AppCompatActivity {

    private Button signUpButton;
    private EditText et_nome, et_email, et_password;
    private CheckBox checkbox_client, checkbox_yazo;

    private Authentication authentication;
    private Retrofit mRetrofit;

    private LinearLayout fildset_checkbox_client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Transition names pair views across activities for the shared-element animation; the
        // "Logo" and "Background" strings here are the same ones OpenLoginActivity passes to
        // makeSceneTransitionAnimation.
        ViewCompat.setTransitionName(findViewById(R.id.logo), "Logo");
        ViewCompat.setTransitionName(findViewById(R.id.activity_login), "Background");

        ViewCompat.setTransitionName(findViewById(R.id.et_email), "Email");
        ViewCompat.setTransitionName(findViewById(R.id.et_senha), "Senha");

        ViewCompat.setTransitionName(findViewById(R.id.bt_sign_up), "Logar");
        ViewCompat.setTransitionName(findViewById(R.id.bt_sign_in), "Cadastrar");
        constructor();
    }

    void constructor() {
        signUpButton = findViewById(R.id.bt_sign_up);

        et_nome = findViewById(R.id.et_nome);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_senha);

        checkbox_client = findViewById(R.id.checkbox_client);
        fildset_checkbox_client = findViewById(R.id.fieldset_checkbox_client);

        checkbox_yazo = findViewById(R.id.checkbox_yazo);
        // The Yazo terms checkbox is always shown and the client fieldset starts hidden;
        // configure() is the only code that makes the fieldset visible again.
        checkbox_yazo.setVisibility(View.VISIBLE);
        fildset_checkbox_client.setVisibility(View.GONE);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms checkbox gates everything: when it is unticked, only the dialog
                // appears, and neither validation nor a request happens.
                if (checkbox_yazo.isChecked())
                    registerUser();
                else
                    showCheckboxMessage();
            }
        });

        findViewById(R.id.bt_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenLoginActivity();
            }
        });

        findViewById(R.id.bt_terms_yazo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.startActivity(RegisterActivity.this,
                        "https://privacy.example/politica-de-privacidade/",
                        "Termos de Uso e Política de Privacidade");
            }
        });

        findViewById(R.id.bt_terms_client).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.startActivity(RegisterActivity.this,
                        "",
                        "Termos de Uso e Política de Privacidade");
            }
        });
    }

    private void configure(){
        fildset_checkbox_client.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog has a single OK button with no listener, so closing it just returns the user to
     * the unchanged form.
     */
    void showCheckboxMessage(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(getResources().getString(R.string.checkbox_message))
                .setPositiveButton("OK", null)
                .create()
                .show();

    }

    private void registerUser() {
        // Validation runs before any Retrofit object is built, so empty input only sets inline
        // errors and never reaches the server.
        if (ValidarCampos()) {

            mRetrofit = ServiceGenerator.retrofit(Usuario.class);

            Usuario_API mAPI = mRetrofit.create(Usuario_API.class);

            // The progress bar is shown before the call is enqueued; it is hidden only on an error
            // response or a failure, because the success path leaves this screen.
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            Call<Authentication> mCall = mAPI.
                    Register(new Usuario(et_email.getText().toString(), et_nome.getText().toString(), et_password.getText().toString()));

            mCall.enqueue(new Callback<Authentication>() {
                @Override
                public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                    // The body is read before the success check, and on an error response it may
                    // be null, which is why it is used only inside the success branch.
                    authentication = response.body();
                    if (response.isSuccessful()) {

                        {
                            // The e-mail typed in the form is copied into the Authentication
                            // before it is stored, so the saved session holds the address used to
                            // register.
                            authentication.Email = et_email.getText().toString();
                            UsuarioUtils.setUsuarioAutenticado(getApplicationContext(), authentication);
                            Intent intent = new Intent(getApplicationContext(), CompletarPerfilActivity.class);
                            intent.putExtra("type", "complete");
                            startActivity(intent);
                            // finish() takes registration off the back stack, so pressing Back
                            // from profile completion does not return to this form.
                            finish();
                        }
                    } else {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        // The error body is parsed into an APIError and each message gets its own
                        // toast; an empty list shows nothing except the hidden progress bar.
                        APIError error = ErrorUtils.parseError(response);
                        if (error.getErrors().size() > 0) {
                            for (String s : error.getErrors()) {
                                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Authentication> call, Throwable t) {
                    // Retrofit calls onFailure for transport problems such as no connection or a
                    // timeout, unlike HTTP error codes, which arrive in onResponse.
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Every field is checked instead of stopping at the first empty one, so all missing fields are
     * flagged at once. For example, a blank name and blank password with an e-mail filled in
     * returns false and marks two fields. Whitespace-only input counts as filled.
     */
    private boolean ValidarCampos() {
        boolean flag;
        flag = true;
        if (et_nome.getText().toString().isEmpty()) {
            flag = false;
            et_nome.setError(getResources().getString(R.string.digite_seu_nome));
        }
        if (et_email.getText().toString().isEmpty()) {
            flag = false;
            et_email.setError(getResources().getString(R.string.digite_seu_e_mail));
        }
        if (et_password.getText().toString().isEmpty()) {
            flag = false;
            et_password.setError(getResources().getString(R.string.digite_sua_senha));
        }
        return flag;
    }

    /**
     * Only the logo and the root background are passed as shared elements, so only those two views
     * animate into LoginActivity.
     */
    private void OpenLoginActivity() {
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        Pair.create(findViewById(R.id.logo), "Logo"),
                        Pair.create(findViewById(R.id.activity_register), "Background"));

        ActivityCompat.startActivity(this,
                new Intent(this, LoginActivity.class),
                transitionActivityOptions.toBundle());
        // Calling finish() right after starting login replaces this screen instead of stacking the
        // two.
        finish();
    }
}
