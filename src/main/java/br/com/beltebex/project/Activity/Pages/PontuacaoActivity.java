/*
 * Shows the points just earned, taken from a QRCode passed as the "qrcode" extra or else from an
 * int "pontos" extra. Meanwhile it asks Ranking_API for the user's ranking and, on success, stores
 * it through Authentication.SetPoints. A negative point value hides the points text. The continue
 * button closes the screen, and when the QR code carries an Expositor it first opens
 * ExpositorActivity with it.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.Classes.QRCode;
import br.com.beltebex.project.Classes.Ranking;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PontuacaoActivity extends AppCompatActivity {


    private QRCode QR;
    private int Pontos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pontuacao);

        final TextView tv_ponto = (TextView) findViewById(R.id.tv_ponto);

        Ranking_API api = ServiceGenerator.retrofit().create(Ranking_API.class);
        // This request runs independently of what the screen shows; its result is only stored, and
        // failures are ignored.
        api.GetMyRanking(ServiceGenerator.getHeaders(PontuacaoActivity.this)).enqueue(new Callback<Ranking>() {
            @Override
            public void onResponse(Call<Ranking> call, Response<Ranking> response) {
                if (response.isSuccessful()){

                    Ranking ranking = response.body();
                    String rankingMessage = "Você agora está na " + String.valueOf(ranking.Colocacao) + "ª posição com " + String.valueOf(ranking.Pontos) + " pontos.";
                    // Saves the fetched ranking with the application context from getBaseContext.
                    Authentication.SetPoints(getBaseContext(), ranking);

                }
            }

            @Override
            public void onFailure(Call<Ranking> call, Throwable t) {

            }
        });


        // A QR code takes precedence over the "pontos" extra. Without either extra, Pontos
        // defaults to 0 and the screen shows "0".
        QR = (QRCode) getIntent().getSerializableExtra("qrcode");
        Pontos = getIntent().getIntExtra("pontos",0);
        if(QR != null){
            // For example, Pontos -1 hides the text, while 0 shows "0" and 25 shows "25".
            if(QR.Pontos < 0){
                tv_ponto.setVisibility(View.GONE);
            }else {
                tv_ponto.setText(String.valueOf(QR.Pontos));
            }
            findViewById(R.id.bt_continuar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ExpositorActivity is started before finish, so the exhibitor screen replaces
                    // this one instead of returning to it.
                    if(QR.Expositor!=null){
                        Intent intent = new Intent(PontuacaoActivity.this, ExpositorActivity.class);
                        intent.putExtra("expositor",QR.Expositor);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }else{
            if(Pontos < 0){
                tv_ponto.setVisibility(View.GONE);
            }else tv_ponto.setText(String.valueOf(Pontos));

            findViewById(R.id.bt_continuar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }


    }
}
