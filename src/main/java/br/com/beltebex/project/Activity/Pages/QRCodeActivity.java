/*
 * Scans QR codes with the back camera and turns each code of the form type#value into an action: a
 * server lookup, a new screen or a streaming sign-in. onCreate starts the camera only when the
 * camera permission is already held; otherwise it asks for it, and the permission callback
 * recreates the activity. No code is handled until the confirm button attaches a processor to the
 * detector. After that, each detection goes through Request, which routes on the text before the
 * first '#'. The FirstDetect flag is shared by every handler, and each one closes it before
 * acting, so repeated frames of one code cause a single action. Most network failures reopen it,
 * as do clicks on the error dialog and the points screen's continue button.
 */
package br.com.beltebex.project.Activity.Pages;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Expositor_API;
import br.com.beltebex.project.API.Lead_API;
import br.com.beltebex.project.API.Streaming_API;
import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Classes.QRCode;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ModalUtils;
import br.com.beltebex.project.Utils.ResponseUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements DialogInterface.OnClickListener so the activity itself can be handed to the error
 * dialogs as their listener and reopen scanning from there.
 */
public class QRCodeActivity extends BaseActivity implements DialogInterface.OnClickListener {

    private BarcodeDetector mBarcode;
    private CameraSource mCamera;
    private SurfaceView mSurface;
    private SurfaceHolder mHolder;
    /**
     * Gate for acting on a scan: true means the next detection may be handled. Every handler sets
     * it to false before its work, because the detector reports the same code on many consecutive
     * frames.
     */
    private boolean FirstDetect = true;
    /**
     * Read once in onCreate and appended to every invalid-code message.
     */
    private String appName;

    /**
     * Echoed back to onRequestPermissionsResult, which matches it to tell this camera request
     * apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appName = getString(R.string.app_name);

        if (checkPermission()){
            startCamera();
        } else {
            requestPermission();
        }
    }

    /**
     * Wires the preview surface, a QR-only detector and the camera together. The camera is opened
     * and stopped from the surface callbacks, so its running time follows the surface's lifetime.
     */
    private void startCamera(){
        mSurface = (SurfaceView) findViewById(R.id.cameraView);
        mSurface.setZOrderMediaOverlay(true);
        mHolder = mSurface.getHolder();
        // Kept in a final local so the confirm button's listener below can attach the processor to
        // this same detector.
        final BarcodeDetector mBarcode = new BarcodeDetector.Builder(QRCodeActivity.this).setBarcodeFormats(Barcode.QR_CODE).build();

        if (!mBarcode.isOperational()) {
            Toast.makeText(getApplicationContext(), "Desculpe, não foi possivel iniciar o leitor", Toast.LENGTH_LONG).show();
            finish();
        }
        // Asks for the back camera, 30 frames per second, a 1280x960 preview and autofocus. Every
        // frame from this source is passed to the detector.
        mCamera = new CameraSource.Builder(this, mBarcode).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedFps(30.0f).setRequestedPreviewSize(1280,960).setAutoFocusEnabled(true).build();
        mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // CameraSource.start opens the camera and needs the CAMERA permission, so it
                    // only runs when that permission is held.
                    if (ContextCompat.checkSelfPermission(QRCodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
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

        // Results reach Request only after this button attaches a processor. Before that press,
        // detected codes are not handled.
        findViewById(R.id.bt_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.info).setVisibility(View.GONE);
                mBarcode.setProcessor(new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {}
                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> detections) {
                        // Only the entry at index 0 is used, so other codes in the same frame are
                        // ignored.
                        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                        if (barcodes != null && barcodes.size() > 0) {
                            String code = barcodes.valueAt(0).displayValue;
                            Request(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loops, but repeats the same contains test each time, so the result equals
     * code.contains("#"), and the empty string gives false. Example: "quiz#12" gives true and
     * "abc" gives false. A null code would throw at code.length().
     */
    private boolean isDefaultQrcode(String code) {
        boolean result = false;
        for (int i = 0; i < code.length(); i++) {
            if (code.contains("#")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Callers include the detector's processing thread, so the dialog is posted to the UI thread
     * with runOnUiThread. The activity is passed as listener so that onClick can reopen the gate.
     */
    private void invalidQRCode(final String tittle, final String message) {
        Thread thread = new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ModalUtils.showDialog(QRCodeActivity.this, tittle, message, QRCodeActivity.this);
                    }
                });
            }
        };
        thread.start();
    }

    // Codes have the form "type#value"
    private void Request(String scannedCode){
        Log.d("QR" , "Code = " + scannedCode);
        // Text without a '#' is never routed; it only shows the invalid-code dialog, and only
        // while the gate is open.
        if (isDefaultQrcode(scannedCode)) {
            String[] code = scannedCode.split("#");
            // A trailing '#' is rejected before the switch because split drops trailing empty
            // strings: "quiz#" splits to ["quiz"], and code[1] would be out of range. "a#b#c"
            // passes, and only "b" is used as the value.
            if (scannedCode.endsWith("#")) {
                if (FirstDetect) {
                    FirstDetect = false;
                    invalidQRCode(
                            getString(R.string.tittle_error_qrcode),
                            getString(R.string.message_error_qrcode) + " " + appName
                    );
                }
                return;
            }
            // Routes on the text before the first '#'. Example: "product#88" gives code =
            // ["product", "88"] and calls RequestProduto("88"). "#5" gives an empty type and falls
            // to default.
            switch (code[0]) {
                case "qrcode":
                    RequestQRCode(code[1]);
                    break;
                case "quiz":
                    RequestQuiz(code[1]);
                    break;
                case "user":
                    RequestUser(code[1]);
                    break;
                case "info":
                    RequestInformacao(code[1]);
                    break;
                case "lead":
                    RequestLead(code[1]);
                    break;
                case "product":
                    RequestProduto(code[1]);
                    break;
                case "session:login":
                    // The streaming sign-in receives the whole scanned text, type prefix included,
                    // not code[1].
                    sigInStreamingPlatform(scannedCode);
                    break;
                default:
                    if (FirstDetect) {
                        FirstDetect = false;
                        invalidQRCode(
                                getString(R.string.tittle_error_qrcode),
                                getString(R.string.message_error_qrcode) + " " + appName
                        );
                    }
                    break;
            }
        } else {
            if (FirstDetect) {
                FirstDetect = false;
                invalidQRCode(
                        getString(R.string.tittle_error_qrcode),
                        getString(R.string.message_error_qrcode) + " " + appName
                );
            }
        }
    }

    /**
     * Looks up the id through Expositor_API.ReadQRCode. On success the points overlay is shown,
     * and the gate stays closed until its continue button is pressed. Any other HTTP status closes
     * the activity with result code 1970. A network failure reopens the gate, so a following frame
     * retries.
     */
    private void RequestQRCode(String Id){
        Log.d("QR","First detection = " + FirstDetect);
        if(FirstDetect){
            FirstDetect = false;
            br.com.beltebex.project.API.Expositor_API expositor_api = ServiceGenerator.retrofit().create(Expositor_API.class);
            Call<QRCode> Qr_Call = expositor_api.ReadQRCode(ServiceGenerator.getHeaders(getBaseContext()),Id);
            Qr_Call.enqueue(new retrofit2.Callback<QRCode>() {
                @Override
                public void onResponse(Call<QRCode> call, final Response<QRCode> response) {
                    if(response.isSuccessful()){
                        Log.d("QR","Entrou no resquest SUCESS");
                        showResult(response.body());

                    }else{
                        Log.d("QR","Entrou no resquest ERROR");
                        QRCodeActivity.this.setResult(1970);
                        QRCodeActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(Call<QRCode> call, Throwable t) {
                    FirstDetect = true;
                }
            });
        }
    }

    /**
     * Passes the id to NotificationInfoActivity.onLaunchAcitivty, then closes with result 0
     * without any network call from here.
     */
    private void RequestInformacao(String Id){
        if(FirstDetect) {
            FirstDetect = false;
            NotificationInfoActivity.onLaunchAcitivty(this, Id);
            this.setResult(0);
            QRCodeActivity.this.finish();
        }
    }
    private void RequestQuiz(String Id){
        if(FirstDetect){
            FirstDetect = false;
            Intent intent = new Intent(this, QuizActivity.class);
            intent.putExtra("quiz_id",Id);
            startActivity(intent);
            this.setResult(0);
        }
        // finish runs whether or not the gate was open, so a quiz code seen while another scan
        // holds the gate still closes this screen.
        QRCodeActivity.this.finish();

    }
    private void RequestUser(String Id) {
        if (FirstDetect) {
            FirstDetect = false;
            // Only the text before the first '@' is sent as the user id. Example: the scan
            // "user#15@abc" arrives here as "15@abc" and requests user "15". With no '@', the
            // whole value is used.
            String[] code = Id.split("@");
            Usuario_API usuario_api = ServiceGenerator.retrofit().create(Usuario_API.class);
            final Call<Usuario> Qr_Call = usuario_api.GetUserById(ServiceGenerator.getHeaders(getBaseContext()), code[0]);
            Qr_Call.enqueue(new retrofit2.Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                    if (response.isSuccessful()) {
                        Intent intent = new Intent(QRCodeActivity.this, UserProfileActivity.class);
                        intent.putExtra("usuario", response.body());
                        startActivity(intent);
                        QRCodeActivity.this.setResult(0);
                        QRCodeActivity.this.finish();
                    } else {
                        // The gate stays closed on this path; only this activity's onClick, given
                        // to the dialog as its listener, reopens it.
                        invalidQRCode(
                                getString(R.string.tittle_error_qrcode),
                                "Conteúdo do QRCode inválido"
                        );
                    }
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable t) {
                    FirstDetect = true;
                }
            });
        }
    }

    /**
     * Sends the full scanned text, for example "session:login#abc", in a one-entry map under the
     * key "socketToken". A non-empty body counts as success; a missing or empty body is parsed as
     * an API error and its text is shown as a toast.
     */
    private void sigInStreamingPlatform(String token) {
        if (FirstDetect) {
            FirstDetect = false;
            HashMap<String, String> socketToken = new HashMap<>();
            socketToken.put("socketToken", token);
            Streaming_API streaming_api = ServiceGenerator.retrofit().create(Streaming_API.class);
            Call<HashMap<String, String>> call = streaming_api.signInStreamingPlatformViaQrcode(ServiceGenerator.getHeaders(getBaseContext()), socketToken);
            call.enqueue(new retrofit2.Callback<HashMap<String, String>>() {
                @Override
                public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                    if (response.body() != null && !response.body().isEmpty()) {
                        ResponseUtils.showSuccessMessage(QRCodeActivity.this, response.body());
                        QRCodeActivity.this.finish();
                    } else {
                        APIError message = ErrorUtils.parseError(response);
                        Toast.makeText(QRCodeActivity.this, message.getError(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                    Toast.makeText(QRCodeActivity.this, "Erro no servidor.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Registers the id through Lead_API.saveLead. The server answers with an Expositor, which is
     * opened in ExpositorActivity under the "expositor" extra.
     */
    private void RequestLead(String Id){
        if(FirstDetect) {
            FirstDetect = false;
            Lead_API lead_api = ServiceGenerator.retrofit().create(Lead_API.class);
            final Call<Expositor> Qr_Call = lead_api.saveLead(ServiceGenerator.getHeaders(getBaseContext()),Id);
            Qr_Call.enqueue(new retrofit2.Callback<Expositor>() {
                @Override
                public void onResponse(Call<Expositor> call, Response<Expositor> response) {
                    if(response.isSuccessful()){
                        Intent intent = new Intent(getApplicationContext() , ExpositorActivity.class);
                        intent.putExtra("expositor", response.body());
                        startActivity(intent);
                        QRCodeActivity.this.finish();
                    }else{
                        invalidQRCode(
                                getString(R.string.tittle_error_qrcode),
                                "Conteúdo do QRCode inválido"
                        );
                    }
                }

                @Override
                public void onFailure(Call<Expositor> call, Throwable t) {
                    FirstDetect = true;
                }
            });
        }
    }


    /**
     * Same flow as RequestLead, but fetches a Produto through readProduct and opens
     * ProdutoActivity under the "produto" extra.
     */
    private void RequestProduto(String Id){
        if(FirstDetect) {
            FirstDetect = false;
            Log.d("produto","Entrou request");
            Lead_API lead_api = ServiceGenerator.retrofit().create(Lead_API.class);
            final Call<Produto> Qr_Call = lead_api.readProduct(ServiceGenerator.getHeaders(getBaseContext()),Id);
            Log.d("produto","Request = ");
            Qr_Call.enqueue(new retrofit2.Callback<Produto>() {
                @Override
                public void onResponse(Call<Produto> call, Response<Produto> response) {
                    if(response.isSuccessful()){
                        Log.d("produto","sucesso no request");
                        Intent intent = new Intent(getApplicationContext() , ProdutoActivity.class);
                        intent.putExtra("produto", response.body());
                        startActivity(intent);
                        QRCodeActivity.this.finish();
                    }else{
                        invalidQRCode(
                                getString(R.string.tittle_error_qrcode),
                                "Conteúdo do QRCode inválido"
                        );
                    }
                }

                @Override
                public void onFailure(Call<Produto> call, Throwable t) {
                    Log.d("produto","fracasso no request");
                    FirstDetect = true;
                }
            });
        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, counts as a denial.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted) {
                    // onCreate runs again, now with the permission, and starts the camera.
                    recreate();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On a denial, the user is told the camera is needed. OK asks again, and
                        // Cancel leaves through onBackPressed.
                        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel( "Você precisa permitir o acesso a camera.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission();
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }
    /**
     * Two-button dialog: OK runs the given listener, and Cancel backs out of the screen.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(QRCodeActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QRCodeActivity.this.onBackPressed();
                    }
                })
                .create()
                .show();
    }


    /**
     * Shows the points earned and waits for the continue button. If an Expositor is attached, the
     * flow moves to ExpositorActivity; otherwise the overlay is hidden and the gate reopened so
     * scanning goes on.
     */
    public void showResult(final QRCode QR){
        final FrameLayout result_frame = (FrameLayout) findViewById(R.id.result_frame);
        result_frame.setVisibility(View.VISIBLE);
        TextView tv_ponto = (TextView) findViewById(R.id.tv_ponto);
        // Concatenation builds a String, so the CharSequence overload of setText is used whatever
        // numeric type Pontos has.
        tv_ponto.setText("" + QR.Pontos);
        View btContinuar = findViewById(R.id.bt_continuar);
        btContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (QR.Expositor != null) {
                    Intent intent = new Intent(getApplicationContext(), ExpositorActivity.class);
                    intent.putExtra("expositor", QR.Expositor);
                    startActivity(intent);
                    QRCodeActivity.this.finish();
                } else {
                    FirstDetect = true;
                    result_frame.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A click on any dialog that received this activity as listener reopens the gate, so the next
     * detected code is handled.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FirstDetect = true;
    }

    @Override
    protected void onDestroy() {
        // Also releases the detector.
        if (mCamera != null) {
            // mCamera stays null when the permission was not held at onCreate, because startCamera
            // never ran.
            mCamera.release();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        // startCamera looks up cameraView, bt_confirmar and info, so the layout returned here must
        // contain those ids.
        return R.layout.activity_qrcode;
    }
}
