/*
 * Shows a QR code image built either from a value fetched from the server or from the signed-in
 * user. When the launching intent has a "DATA_BUNDLE" bundle with "qr_mob" true, the value comes
 * from the GetQrMob request. With no bundle, it is built locally from the user's Hash_token. Both
 * paths end in printQr, which draws the bitmap and hides the progress bar shown at start.
 */
package br.com.beltebex.project.Activity.Pages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.QrcodeMob;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.zxing.WriterException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeuQRCodeActivity extends AppBaseActivity {

    private ImageView img_qrcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_meu_qrcode);

        //Esperar carregar o qrcode
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);


        this.img_qrcode = (ImageView) findViewById(R.id.img_qrcode);


        //Verificar se é a qrcode do MOB ou do User
        Bundle extra = getIntent().getBundleExtra("DATA_BUNDLE");

        // A bundle with qr_mob false matches neither branch, so nothing is drawn and the progress
        // bar stays visible.
        if (extra != null) {

            //Qr do mob
            if (extra.getBoolean("qr_mob")) {

                ServiceGenerator.retrofit()
                        .create(Usuario_API.class)
                        .GetQrMob(ServiceGenerator.getHeaders(this))
                        .enqueue(new Callback<QrcodeMob>() {
                            @Override
                            public void onResponse(Call<QrcodeMob> call, Response<QrcodeMob> response) {
                                if (response.isSuccessful()) {
                                    QrcodeMob qrcodemob = response.body();
                                    // The QR text is taken from the data field of the response
                                    // body.
                                    printQr(qrcodemob.data);
                                } else {
                                    findViewById(R.id.progress_bar).setVisibility(View.GONE);

                                    Toast.makeText(MeuQRCodeActivity.this, "Falha ao carregar QRCode", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<QrcodeMob> call, Throwable t) {
                                findViewById(R.id.progress_bar).setVisibility(View.GONE);

                                Toast.makeText(MeuQRCodeActivity.this, "Falha ao carregar QRCode", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            //Qr do user
            Usuario usuario = Authentication.getAuthenticated(this);

            // Example: a Hash_token of "abc" encodes the text "user#abc".
            String qrcode_data = "user#" + usuario.Hash_token;
            printQr(qrcode_data);
        }
    }


    /**
     * Encodes the text into a 500 by 500 bitmap. On a WriterException the image stays empty, but
     * the progress bar is hidden in both cases.
     */
    void printQr(String data_qrcode) {

        try {

            Bitmap qrcode = ImageUtils.getQRCode(data_qrcode, 500, 500);
            img_qrcode.setImageBitmap(qrcode);

        } catch (WriterException e) {
            e.printStackTrace();

        }
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }


}
