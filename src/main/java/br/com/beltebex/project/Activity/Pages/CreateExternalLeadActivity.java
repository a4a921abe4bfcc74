/*
 * Shows a rating dialog for a lead identified by a scanned code, where the user taps one to five
 * stars, types a note and saves. Saving copies the code, the current time, the note and the rating
 * into one reused MiniExternalLead and posts it through Retrofit. A successful reply is kept in
 * mExternalLead. A network failure appends the same object to a list kept in TinyDB under
 * "miniExternaLeads". Each button reports confirm or decline to the ModalInterface as soon as the
 * request is queued, before the server answers, so setModalInterface must be called before the
 * user can touch the dialog.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.External_Lead_API;
import br.com.beltebex.project.Classes.External_Lead;
import br.com.beltebex.project.Interface.ModalInterface;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.MiniExternalLead;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.TinyDB;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Dialog must be shown from a Context that can host windows, since that Context is also used
 * for resources, TinyDB and Toasts.
 */
public class CreateExternalLeadActivity extends Dialog {

    private Context context;
    private String code;
    private EditText description;
    /**
     * Starts at 5, so a lead saved without any star tap is sent with rate 5.
     */
    private int rate = 5;
    private TextView readSaveButton;
    private Button saveButton;
    /**
     * Not set by the constructor; every touch and button handler dereferences it, so a dialog
     * shown without setModalInterface fails on first interaction.
     */
    ModalInterface modalInterface;
    private External_Lead mExternalLead;
    private TinyDB tinydb;
    /**
     * Overwritten by each saveInDevice call with the list currently stored, so it only mirrors
     * storage after an offline save.
     */
    private ArrayList<MiniExternalLead> deviceStorage = new ArrayList<>();
    /**
     * One instance is refilled on every save, so pressing save twice sends the second description
     * and rate in the same object that the first failure may already have queued.
     */
    private MiniExternalLead miniExternalLead = new MiniExternalLead();

    private ImageView
            star1,
            star2,
            star3,
            star4,
            star5,
            btArrowBack;

    /**
     * The code is kept as given and becomes the Code field of every lead this dialog sends.
     */
    public CreateExternalLeadActivity(Context context, String code) {
        super(context);
        this.code = code;
        this.context = context;
    }

    public void setModalInterface(ModalInterface modalInterface) {
        this.modalInterface = modalInterface;
    }

    /**
     * Dialog calls this for touches no view inside it consumed, such as taps outside the window,
     * and each one counts as a decline and closes the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        modalInterface.onDecline();
        dismiss();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStyles must run first because it inflates the layout that constructor looks up with
        // findViewById.
        super.onCreate(savedInstanceState);
        setStyles();
        constructor();
    }

    private void setStyles() {
        // Requesting no title must happen before setContentView, or the window feature call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modal_create_external_lead);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Widens the dialog to the full screen width while its height follows the content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawing system bar backgrounds is required for setStatusBarColor to take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void constructor() {
        star1 = (ImageView) findViewById(R.id.star_01);
        star2 = (ImageView) findViewById(R.id.star_02);
        star3 = (ImageView) findViewById(R.id.star_03);
        star4 = (ImageView) findViewById(R.id.star_04);
        star5 = (ImageView) findViewById(R.id.star_05);
        btArrowBack = (ImageView) findViewById(R.id.bt_arrow_back);

        // Created here because it needs the dialog's Context and is only used by saveInDevice.
        tinydb = new TinyDB(context);

        saveButton = (Button) findViewById(R.id.save_bt);
        readSaveButton = (TextView) findViewById(R.id.read_save_bt);

        description = (EditText) findViewById(R.id.lead_observation);

        // Each star passes its own position, so tapping star 3 sets rate to 3 and lights stars 1
        // to 3.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStars(1);
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStars(2);
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStars(3);
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStars(4);
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStars(5);
            }
        });

        btArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The request is asynchronous, so onConfirm runs right away while the save result arrives
        // later as a Toast.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createExternalLead(code);
                modalInterface.onConfirm();
            }
        });

        // Sends the same save as the main button but reports a decline instead of a confirm to the
        // listener.
        readSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createExternalLead(code);
                modalInterface.onDecline();
            }
        });

        // Reports a decline to the listener; this handler does not call dismiss itself.
        btArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modalInterface.onDecline();
            }
        });
    }

    /**
     * Reads the whole stored list, appends one lead and writes the whole list back under the same
     * key, so offline saves accumulate in order.
     */
    private void saveInDevice(MiniExternalLead miniExternaLead) {
        deviceStorage = tinydb.getListMiniExternalLeads("miniExternaLeads");
        deviceStorage.add(miniExternaLead);
        tinydb.putListMiniExternalLead("miniExternaLeads", deviceStorage);
    }

    private void createExternalLead(String code) {

        miniExternalLead.Code = code;
        // Date.toString gives the device's local time zone in Java's default text form, not an ISO
        // timestamp.
        miniExternalLead.Date = new Date().toString();
        miniExternalLead.Description = description.getText().toString();
        miniExternalLead.Rate = rate;

        // The first argument is given to ServiceGenerator.retrofit, the headers come from
        // ServiceGenerator.getHeaders, and enqueue delivers the callbacks later without blocking
        // the UI.
        ServiceGenerator.retrofit(External_Lead.class).create(External_Lead_API.class)
                .createExternalLead(ServiceGenerator.getHeaders(context), miniExternalLead)
                .enqueue(new Callback<br.com.beltebex.project.Classes.External_Lead>() {
                    @Override
                    public void onResponse(Call<External_Lead> call, Response<External_Lead> response) {
                        // Retrofit leaves body null for non-2xx replies, so a null body means the
                        // server rejected the lead and its error body is parsed instead.
                        if (response.body() != null) {
                            mExternalLead = response.body();
                            Toast.makeText(context, "Lead salvo com sucesso!", Toast.LENGTH_SHORT).show();
                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            // Concatenating with an empty string keeps a null error text from
                            // reaching makeText, showing the text "null" instead.
                            Toast.makeText(context, "" + error.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<External_Lead> call, Throwable t) {
                        saveInDevice(miniExternalLead);
                        Toast.makeText(context, "Erro de conexão. Seu lead foi salvo localmente", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Stores the chosen level as the rate, then colours stars 1 to nivel with colorAccent and the
     * rest with starDisable; for example nivel 2 lights stars 1 and 2 and dims 3, 4 and 5.
     */
    private void handleStars(int nivel) {
        this.rate = nivel;
        switch (nivel) {
            // Level 0 dims every star; a level outside 0 to 5 still changes rate but leaves the
            // star colours as they were.
            case 0:
                star1.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star2.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star3.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star4.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star5.setColorFilter(context.getResources().getColor(R.color.starDisable));
                break;

            case 1:
                star1.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star2.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star3.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star4.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star5.setColorFilter(context.getResources().getColor(R.color.starDisable));
                break;

            case 2:
                star1.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star2.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star3.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star4.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star5.setColorFilter(context.getResources().getColor(R.color.starDisable));
                break;

            case 3:
                star1.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star2.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star3.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star4.setColorFilter(context.getResources().getColor(R.color.starDisable));
                star5.setColorFilter(context.getResources().getColor(R.color.starDisable));
                break;

            case 4:
                star1.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star2.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star3.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star4.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star5.setColorFilter(context.getResources().getColor(R.color.starDisable));
                break;

            case 5:
                star1.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star2.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star3.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star4.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                star5.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                break;
        }
    }
}
