/*
 * Registers visitor entrances by scanning badge QR codes of the form user#id. Each id is posted,
 * with the entrance type passed in the intent, to the event API. onCreate sets up the surface, a
 * QR-only detector and the back camera, but codes are read only after the confirm button attaches
 * a processor. The liberarLeitura flag lets one badge through at a time: RequestUser clears it
 * before the call, and createDialog sets it again once its result dialog is dismissed. No
 * permission is requested here, so the camera starts only if it is already granted.
 */
package br.com.beltebex.project.Activity.Pages;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Evento_API;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.EntranceType;
import br.com.beltebex.project.POJO.UserEntrance;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class QRCodeEntranceActivity extends AppCompatActivity {

    private BarcodeDetector mBarcode;
    private CameraSource mCamera;
    private SurfaceView mSurface;
    private SurfaceHolder mHolder;
    /**
     * Entrance type taken from the "entranceType" extra. Its id is sent with every registration.
     */
    EntranceType tipoEntrada;
    /**
     * True while a new badge may be read. It is false from the start of a request until that
     * request's result dialog is dismissed.
     */
    private boolean liberarLeitura = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        // Extras that lack "entranceType" close the activity. With no extras at all, tipoEntrada
        // is left unset.
        if (getIntent().getExtras() != null){
            if (!getIntent().getExtras().containsKey("entranceType")) {
                finish();
            } else {
                tipoEntrada = (EntranceType) getIntent().getSerializableExtra("entranceType");
            }
        }
        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSurface = (SurfaceView) findViewById(R.id.cameraView);
        mSurface.setZOrderMediaOverlay(true);
        mHolder = mSurface.getHolder();
        final BarcodeDetector mBarcode = new BarcodeDetector.Builder(QRCodeEntranceActivity.this).setBarcodeFormats(Barcode.QR_CODE).build();
        if (!mBarcode.isOperational()) {
            Toast.makeText(getApplicationContext(), "Desculpe, não foi possivel iniciar o leitor", Toast.LENGTH_LONG).show();
            finish();
        }
        mCamera = new CameraSource.Builder(this, mBarcode).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedFps(30.0f).setRequestedPreviewSize(1280,960).setAutoFocusEnabled(true).build();
        mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // This activity never asks for the CAMERA permission, so without a prior grant
                    // the preview does not start.
                    if (ContextCompat.checkSelfPermission(QRCodeEntranceActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        mCamera.start(mSurface.getHolder());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // surfaceCreated starts the camera again when the screen comes back.
                mCamera.stop();
            }
        });
        TextView tv_info = (TextView) findViewById(R.id.tv_info);

        tv_info.setText("Alinhe o leitor com a QRCode do cracha do visitante para registrar sua entrada.");
        // Badges are handled only after this press attaches a processor that passes the first
        // detected code of each frame to RequestUser.
        findViewById(R.id.bt_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   findViewById(R.id.info).setVisibility(View.GONE);
                    mBarcode.setProcessor(new Detector.Processor<Barcode>() {
                        @Override
                        public void release() {}
                        @Override
                        public void receiveDetections(Detector.Detections<Barcode> detections) {
                            final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                            if (barcodes != null && barcodes.size() > 0) {
                                String idQuiz = barcodes.valueAt(0).displayValue;
                                RequestUser(idQuiz);
                            }
                        }
                    });
            }
        });

    }

    // Badge codes have the form "user#<id>"
    private void RequestUser(String Id){
        String[] code = Id.split("#");
        // Codes that are not "user#<id>" are dropped silently, with no dialog. Example: "user#57"
        // registers user "57", while "quiz#3", "57" and "user" are ignored. The length check keeps
        // code[1] in range.
        if(liberarLeitura && code.length > 1 && code[1] != null && code[0] != null && code[0].equals("user")){
            String usersId = code[1];
            // Cleared before the request, so the same badge seen on the next frames is not
            // registered again while the call is in flight.
            liberarLeitura = false;
            UserEntrance user_entrance = new UserEntrance();
            user_entrance.entrance_type_id = tipoEntrada.id;
            user_entrance.user_id = usersId;
            Retrofit retrofit = ServiceGenerator.retrofit(UserEntrance.class);
            Evento_API evento_api = retrofit.create(Evento_API.class);
            Call<Void> call = evento_api.EntradaUsuario(ServiceGenerator.getHeaders(getBaseContext()), user_entrance);
            // Retrofit on Android runs these callbacks on the main thread, where the dialogs are
            // built.
            call.enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if(response.isSuccessful()){
                        createDialog("Sucesso!", "O visitante foi registrado com sucesso!", "Feito!",true);
                    } else {
                        // A refused entrance shows the server's error text as the dialog message.
                        APIError error = ErrorUtils.parseError(response);
                        createDialog("Entrada bloqueada", error.getError(), "Continuar", false);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    createDialog("Erro de leitura", "Não foi possivel realizar a entrada do visitante, verifique sua conexão com a internet!", "Tentar novamente", false);
                }
            });
        }
    }

    /**
     * positiv picks the button slot: true puts the label on the positive button for a success,
     * false on the negative one for a block or failure. The lock icon is used for all three
     * outcomes.
     */
    private void createDialog(String tittle, String msg, String button, boolean positiv){
        // Every outcome, including success, re-enables reading when the user presses the single
        // button or cancels the dialog with the back key or a touch outside it.
        DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                liberarLeitura = true;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tittle);
        builder.setMessage(msg);
        if(positiv){
            builder.setPositiveButton(button, dialog);
        }else{
            builder.setNegativeButton(button, dialog);
        }

        builder.setIcon(R.drawable.ic_lock_black_24dp);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                liberarLeitura = true;
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Also releases the detector.
        mCamera.release();
        super.onDestroy();
    }
}
