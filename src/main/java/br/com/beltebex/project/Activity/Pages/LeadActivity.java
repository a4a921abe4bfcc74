/*
 * Shows a lead's contact card: avatar, name, city and state, phone, email and the answer to a
 * yes-or-no question. The lead arrives as a serialized extra "lead"; failing that, an int "leadId"
 * triggers an exhibitor request whose success calls setContent, while an error, a failure or
 * neither extra closes the screen. The progress bar is shown at the start and hidden at the end of
 * setContent.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.API.Expositor_API;
import br.com.beltebex.project.API.Produto_API;
import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Classes.Lead;
import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeadActivity extends BaseActivity {

    private ImageView img_logo;
    private TextView tv_nome, tv_descricao, tv_telefone, tv_email, tv_pergunta;

    private Lead mLead;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_lead;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        img_logo = findViewById(R.id.iv_logo);
        tv_nome = findViewById(R.id.tv_nome);
        tv_descricao = findViewById(R.id.tv_descricao);
        tv_telefone = findViewById(R.id.tv_telefone);
        tv_email = findViewById(R.id.tv_email);
        tv_pergunta = findViewById(R.id.tv_pergunta);

        // A serialized lead takes priority over an id.
        if(getIntent().getSerializableExtra("lead") != null) {
            mLead = (Lead) getIntent().getSerializableExtra("lead");
            setContent();

        } else if(getIntent().getIntExtra("leadId", 0) != 0) {
            int id = getIntent().getIntExtra("leadId", 0);

            // Get the rest API and make the call
            ServiceGenerator.retrofit().create(Expositor_API.class).GetExpositor(ServiceGenerator.getHeaders(LeadActivity.this), id).enqueue(new Callback<Expositor>() {
                @Override
                public void onResponse(Call<Expositor> call, Response<Expositor> response) {

                    if(response.isSuccessful()) {
                        setContent();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<Expositor> call, Throwable t) {

                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private void setContent() {

        Log.d("lead", "Lead = " + mLead.User.UF);

        Usuario lead = mLead.User;

        setTitle(lead.Nome);

        ImageUtils.LoadImageByUrl(this, lead.Avatar, img_logo);
        tv_nome.setText(lead.Nome);
        // Joins city and state with a dash, e.g. "Curitiba - PR".
        tv_descricao.setText(lead.Cidade + " - " + lead.UF);

        setTexto(tv_telefone, lead.Telefone);
        setTexto(tv_email, lead.Email);

        // question holds the yes-or-no answer, and either branch sets the text.
        if(lead.question) {
            setTexto(tv_pergunta, "Respondeu SIM à pergunta de ouro");
        } else {
            setTexto(tv_pergunta, "Respondeu NÃO à pergunta de ouro");
        }

        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * When the value is null or empty, leaves the layout's own text and color in place; otherwise
     * shows the value in gray.
     */
    private void setTexto (TextView component, String texto) {
        if(texto != null && !texto.isEmpty()) {
            component.setText(texto);
            component.setTextColor(ContextCompat.getColor(this, R.color.gray6666));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home case goes back but still falls through to the superclass and returns its
        // result.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to remove product prod from favorites; the reply and any failure are
     * ignored.
     */
    private void RemoveFavorito(Produto_API api, final Produto prod) {

        api.RemoveFavorite(ServiceGenerator.getHeaders(LeadActivity.this), prod.Id).enqueue(new Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {

            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {
            }
        });
    }

    /**
     * Asks the server to add product prod to favorites; the reply and any failure are ignored.
     */
    private void AddFavorito(Produto_API api, final Produto prod) {

        api.AddFavorite(ServiceGenerator.getHeaders(LeadActivity.this), prod.Id).enqueue(new Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {

            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {
            }
        });
    }
}
