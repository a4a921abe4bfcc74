/*
 * Loads the signed-in user's single Anotacao record from the server when the screen opens, shows
 * its text in an editable field, and sends the edited record back when the save button is pressed.
 * The fetched object is kept in mAnotacao, so the save call posts that same object with only its
 * Anotacao field replaced by the field's text. Both requests run asynchronously through Retrofit
 * and report on callbacks that hide the progress bar and show toasts.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.POJO.Anotacao;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnotacaoActivity extends AppBaseActivity {

    private EditText et_anotacao;
    private Button bt_salvar;

    /**
     * Starts as an empty Anotacao, so a save pressed before the load finishes, or after it fails,
     * still has an object to fill and send.
     */
    private Anotacao mAnotacao = new Anotacao();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_anotacoes);

        // Shown before the load request; the load callbacks hide it whether the call succeeds,
        // fails or returns an error status.
        ShowProgressBar();

        et_anotacao = (EditText) findViewById(R.id.et_anotacao);
        bt_salvar   = (Button) findViewById(R.id.bt_salvar);

        bt_salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalvarAnotacoes();
            }
        });

        Usuario_API client = ServiceGenerator.retrofit().create(Usuario_API.class);

        Call<Anotacao> call = client.getAnotacao(ServiceGenerator.getHeaders(this));
        call.enqueue(new Callback<Anotacao>() {
            @Override
            public void onResponse(Call<Anotacao> call, Response<Anotacao> response) {
                if(response.isSuccessful()) {
                    // The loaded object replaces the placeholder, so later saves send back
                    // whatever other fields the server returned alongside the text.
                    mAnotacao = response.body();

                    et_anotacao.setText(mAnotacao.Anotacao);
                }
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<Anotacao> call, Throwable t) {
                HiddenProgressBar();
            }
        });
    }

    private void SalvarAnotacoes() {
        // Only the text is copied from the screen; every other field of mAnotacao is sent as it
        // stands.
        mAnotacao.Anotacao = et_anotacao.getText().toString();

        Usuario_API client = ServiceGenerator.retrofit(Anotacao.class).create(Usuario_API.class);
        Call<Anotacao> call = client.saveAnotacao(ServiceGenerator.getHeaders(this), mAnotacao);
        call.enqueue(new Callback<Anotacao>() {
            @Override
            public void onResponse(Call<Anotacao> call, Response<Anotacao> response) {
                if(response.isSuccessful()) {
                    //Anotacao Salva
                    Toast.makeText(AnotacaoActivity.this, "Anotações salva com sucesso!", Toast.LENGTH_LONG).show();
                } else {
                    // A non-successful reply is handed to ErrorUtils.parseError and the resulting
                    // APIError's message is shown.
                    Toast.makeText(AnotacaoActivity.this, ErrorUtils.parseError(response).getError(), Toast.LENGTH_LONG).show();
                }

                HiddenProgressBar();

            }

            @Override
            public void onFailure(Call<Anotacao> call, Throwable t) {
                HiddenProgressBar();
                Toast.makeText(AnotacaoActivity.this, "Não foi possivel conectar-se ao servidor, tente novamente.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
