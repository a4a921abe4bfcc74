/*
 * Scans QR codes with the back camera and opens a lead-creation modal for the code it reads.
 * onCreate starts the camera when the CAMERA permission is already granted; otherwise it requests
 * the permission and recreates the activity once it is granted. startCamera builds a QR-only
 * detector that feeds a CameraSource, which starts when the preview surface exists. The detector's
 * processor passes the first code to Request, which opens CreateExternalLeadActivity on the UI
 * thread. The FirstDetect flag blocks further codes until the modal is confirmed, declined or
 * cancelled, or a dialog click reaches onClick. Confirming opens ExternalLeadDashboardActivity.
 */
package br.com.beltebex.project.Activity.Pages;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.beltebex.project.Interface.ModalInterface;
import br.com.beltebex.project.R;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class ExternalQrcodeActivity extends BaseActivity implements DialogInterface.OnClickListener, ModalInterface {

    private CameraSource mCamera;
    private BarcodeDetector mBarcode;
    private SurfaceHolder mHolder;
    private SurfaceView mSurface;

    /**
     * True while a new code may open the modal; it is set false after any detection and back to
     * true by the modal callbacks.
     */
    private boolean FirstDetect = true;
    private String code;
    private LinearLayout loading;
    private static final int PERMISSION_REQUEST_CODE = 200;
    CreateExternalLeadActivity mCreateExternalLeadModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (checkPermission()) {
            startCamera();
        } else {
            requestPermission();
        }

        loading = (LinearLayout) findViewById(R.id.loading);

    }

    private void startCamera() {

        mSurface = (SurfaceView) findViewById(R.id.cameraView);
        mSurface.setZOrderMediaOverlay(true);
        mHolder = mSurface.getHolder();

        // Restricting the formats to QR_CODE keeps other barcode types from reaching the
        // processor.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // When the detector cannot run, the user is told and finish is called.
        if (!barcodeDetector.isOperational()){
            Toast.makeText(getApplicationContext(), "Desculpe, não foi possivel iniciar o leitor", Toast.LENGTH_LONG).show();
            finish();
        }

        // Requests the back camera at 30 fps with a 1280x960 preview and autofocus.
        mCamera = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(30)
                .setRequestedPreviewSize(1280, 960)
                .setAutoFocusEnabled(true)
                .build();

        mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                try {
                    // The permission is checked again because start needs CAMERA; an IOException
                    // from start is only printed.
                    if (ContextCompat.checkSelfPermission(ExternalQrcodeActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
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

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Only the first barcode of a frame is used. Frames keep arriving, so FirstDetect
                // lets just the first detection through, and later frames only keep the flag
                // false.
                if (barcodes != null && barcodes.size() > 0) {
                    String code = barcodes.valueAt(0).displayValue;

                    if (FirstDetect) {
                        Request(code);
                    }

                    FirstDetect = false;
                }
            }

            @Override
            public void release() {

            }
        });
    }

    /**
     * The detector's processor runs off the UI thread, so the modal is created through
     * runOnUiThread; the code is kept in the field for createModal to read.
     */
    private void Request(String code) {

        this.code = code;

        Log.d("externalQrcode", code + "");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createModal();
            }
        });


    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:
                // An empty result, as when the request is interrupted, counts as a refusal.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (cameraAccepted) {
                    // onCreate runs again, now with the permission, and starts the camera.
                    recreate();
                } else {
                    // On refusal a dialog explains the need: OK requests the permission again, and
                    // Cancel leaves through onBackPressed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(ExternalQrcodeActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel(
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

    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage("Você precisa permitir o acesso a camera.")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .create()
                .show();
    }

    /**
     * The modal gets this activity as its ModalInterface, whose confirm and decline callbacks
     * dismiss it and allow reading again.
     */
    private void createModal() {
        mCreateExternalLeadModal = new CreateExternalLeadActivity(this, code);
        mCreateExternalLeadModal.setModalInterface(this);
        // The back key closes the modal without onDecline, so reading is allowed again here too.
        mCreateExternalLeadModal.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FirstDetect = true;
            }
        });
        mCreateExternalLeadModal.show();
    }

    /**
     * Callback for dialogs that use this activity as their click listener; it only allows reading
     * again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FirstDetect = true;
    }

    @Override
    protected void onDestroy() {
        // Also releases the detector.
        if (mCamera != null) {
            mCamera.release();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_external_qrcode;
    }

    /**
     * After dismissing the modal, opens the dashboard; with no startType extra, it starts on its
     * Dashboard tab.
     */
    @Override
    public void onConfirm() {
        mCreateExternalLeadModal.dismiss();
        FirstDetect = true;

        Intent intent = new Intent(ExternalQrcodeActivity.this, ExternalLeadDashboardActivity.class);

        startActivity(intent);
    }

    /**
     * Reading is allowed again by the cancel listener set in createModal, so this callback does
     * nothing.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onDecline() {
        mCreateExternalLeadModal.dismiss();
        FirstDetect = true;
    }
}
