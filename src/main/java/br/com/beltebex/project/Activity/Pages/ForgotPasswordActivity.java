/*
 * Sends a password-recovery request for the typed email, then turns the same button into a way
 * back to login. The recoveryPassword flag decides what a press does: while it is true the email
 * is checked and posted, and once a successful response sets it false, the press goes to toLogin.
 * On success the server's message fills tvInfo. Error responses go to ErrorUtils, and network
 * failures show a toast.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ForgotPasswordActivity extends AppCompatActivity {
    private Usuario_API mApi;
    private Retrofit mRetrofit;
    /**
     * Set false only after a successful response; the button's click listener reads it on every
     * press.
     */
    private boolean recoveryPassword = true;

    //Layout
    private ImageView btArrowBack;
    private TextView tvInfo, tvError;
    private EditText etEmail;
    private Button btRecoveryPassword;
    private LinearLayout progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        constructor();
        setClickListener();
    }

    private void constructor() {
        // Kept because recoveryPassword builds its own Usuario_API from it for each request.
        this.mRetrofit = ServiceGenerator.retrofit(Usuario.class);
        this.mApi = mRetrofit.create(Usuario_API.class);

        //Layout
        this.tvError = findViewById(R.id.tv_error);
        this.etEmail = findViewById(R.id.et_email);
        this.btRecoveryPassword = findViewById(R.id.bt_recovery_password);
        this.tvInfo = findViewById(R.id.tv_info);
        this.btArrowBack = findViewById(R.id.bt_arrow_back);
        this.progressbar = findViewById(R.id.progressbar);
    }

    private void setClickListener() {
        this.btArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        this.btRecoveryPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a success the button is relabelled and this branch goes to toLogin instead
                // of sending again.
                if (recoveryPassword)
                    recoveryPassword();
                else
                    toLogin();
            }
        });
    }

    private void recoveryPassword() {
        // Only a zero-length entry is rejected, so spaces alone are still sent. The error styling
        // set here is cleared only once a response arrives.
        if (etEmail.getText().toString().isEmpty()) {
            etEmail.setBackgroundResource(R.drawable.bg_edittext_error);
            tvError.setVisibility(View.VISIBLE);
        } else {
            // Hidden again on each path: success, error response and network failure.
            progressbar.setVisibility(View.VISIBLE);

            Usuario_API api = mRetrofit.create(Usuario_API.class);
            HashMap<String, String> map = new HashMap<>();
            map.put("email", etEmail.getText().toString());
            api.ForgotPassword(map).enqueue(new Callback<HashMap<String, String>>() {
                @Override
                public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                    // Any response, even an error, clears the empty-email styling from an earlier
                    // attempt.
                    etEmail.setBackgroundResource(R.drawable.bg_edittext);
                    tvError.setVisibility(View.GONE);

                    // Needs a 2xx status and a non-null body; the body's "message" entry becomes
                    // the info text.
                    if (response.isSuccessful() && response.body() != null) {
                        String message = response.body().get("message");
                        btRecoveryPassword.setText("Voltar ao início");
                        recoveryPassword = false;
                        tvInfo.setText(message);
                        progressbar.setVisibility(View.GONE);
                    } else {
                        ErrorUtils.parseError(response).ShowErrors(ForgotPasswordActivity.this);
                        progressbar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                    progressbar.setVisibility(View.GONE);
                    // recoveryPassword stays true here, so the next press sends the request again.
                    Toast.makeText(ForgotPasswordActivity.this, "Falha na requisição", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void toLogin() {
        // finish() takes this screen off the back stack, so pressing back in LoginActivity does
        // not return here.
        startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
        finish();
    }
}
