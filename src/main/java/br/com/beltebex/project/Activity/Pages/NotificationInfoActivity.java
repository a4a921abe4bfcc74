/*
 * Shows one information item fetched for the id passed in the "produtoId" extra and, in parallel,
 * asks the exhibitor API to read a QR code for the same id, showing the points it returns in an
 * overlay. onCreate starts both requests together and they may finish in any order. The
 * information request fills the views through setupView on success and closes the screen on any
 * other result. The QR request shows its overlay only when a body arrives and shows a toast on
 * network failure. Other screens open this one through onLaunchAcitivty, which sets the extra.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Evento_API;
import br.com.beltebex.project.API.Expositor_API;
import br.com.beltebex.project.Classes.Informacao;
import br.com.beltebex.project.Classes.QRCode;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationInfoActivity extends BaseActivity {

    /**
     * Null until loadInformacao's success branch assigns it; the click listeners set in setupView
     * read it later.
     */
    private Informacao mInformacao;
    private ImageView mImage;
    private TextView mTitle, mDescricao;
    private Button mButton, bt_close;
    /**
     * Read once from the launching intent and sent as the id in both the QR and information
     * requests.
     */
    private String produtoId;
    private QRCode qrCode;

    @Override
    protected int getLayoutResource() {
        // Layout resource returned to BaseActivity through this hook.
        return R.layout.activity_notificacao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without the extra the screen finishes at once and neither request is sent.
        produtoId = getIntent().getStringExtra("produtoId");
        if(produtoId!=null){
            loadQrcode();
            loadInformacao();
        }else finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            // The toolbar's up arrow acts like the back key; the superclass is still called and
            // its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Called only after mInformacao is set from a successful response; every field read here
     * assumes that.
     */
    private void setupView(){
        mImage = (ImageView) findViewById(R.id.img_produto);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mDescricao = (TextView) findViewById(R.id.tv_descricao);
        mButton = (Button) findViewById(R.id.bt_acessar);
        bt_close = (Button) findViewById(R.id.bt_fechar);
        mDescricao.setText(mInformacao.Mensagem);
        mTitle.setText(mInformacao.Titulo);

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The action button stays visible only when a non-empty link exists; otherwise it is
        // removed from the layout with GONE.
        if (mInformacao.Link != null && !mInformacao.Link.isEmpty()) {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = mInformacao.Link;
                    if (!url.startsWith("https://") && !url.startsWith("http://")){
                        url = "http://" + url;
                    }
                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openUrlIntent);
                }
            });
        }else {
            mButton.setVisibility(View.GONE);
        }

        if (mInformacao.Imagem !=  null && !mInformacao.Imagem.isEmpty() && (mInformacao.Imagem.startsWith("https://"))){
            ImageUtils.LoadImageByUrl(this, mInformacao.Imagem, mImage);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mapa = new Intent(NotificationInfoActivity.this, MapaActivity.class);
                    mapa.putExtra("imageUrl", mInformacao.Imagem);
                    startActivity(mapa);
                }
            });
        }else
            mImage.setVisibility(View.GONE);
    }

    private void loadQrcode(){
        Expositor_API api = ServiceGenerator.retrofit().create(Expositor_API.class);
        // Retrofit leaves body() null for error statuses, so an error answer, like an empty one,
        // leaves the overlay hidden without any message.
        api.ReadQRCode(ServiceGenerator.getHeaders(getBaseContext()), produtoId).enqueue(new Callback<QRCode>() {
            @Override
            public void onResponse(Call<QRCode> call, Response<QRCode> response) {
                if (response.body() != null) {
                    showResult(response.body());
                }
            }
            @Override
            public void onFailure(Call<QRCode> call, Throwable t) {
                Toast.makeText(NotificationInfoActivity.this, "Erro na leitura do Qrcode.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Makes the result overlay visible and writes the points as text, so 15 points show as "15";
     * the continue button only hides the overlay again and leaves the screen open.
     */
    public void showResult(QRCode qrCode) {

        final FrameLayout result_frame = (FrameLayout) findViewById(R.id.result_frame);
        result_frame.setVisibility(View.VISIBLE);


        TextView tv_ponto = (TextView) findViewById(R.id.tv_ponto);

            tv_ponto.setText(qrCode.Pontos + "");


        findViewById(R.id.bt_continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               result_frame.setVisibility(View.GONE);
            }
        });
    }



    private void loadInformacao() {
        // The progress bar is hidden again only on success; every other path finishes the activity
        // instead.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        Evento_API api = ServiceGenerator.retrofit().create(Evento_API.class);
        Call<Informacao> call = api.getInformacao(ServiceGenerator.getHeaders(getBaseContext()), produtoId);
        call.enqueue(new Callback<Informacao>() {
            @Override
            public void onResponse(Call<Informacao> call, Response<Informacao> response) {
                // An error status or empty body closes the screen, so setupView never sees a null
                // mInformacao.
                if(response.isSuccessful() && response.body() != null){
                    mInformacao = response.body();
                    setupView();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                } else finish();
            }

            // On network failure the screen closes as on an error answer.
            @Override
            public void onFailure(Call<Informacao> call, Throwable t) {
                finish();
            }
        });
    }

    /**
     * Launches this screen with the id stored under the "produtoId" key that onCreate reads.
     */
    public static void onLaunchAcitivty(Activity activity, String id){
        Intent intent = new Intent(activity, NotificationInfoActivity.class);
        intent.putExtra("produtoId", id);
        activity.startActivity(intent);
    }
}
