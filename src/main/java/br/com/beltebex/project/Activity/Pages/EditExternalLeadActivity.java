/*
 * Edits an existing lead in a dialog that starts from the lead's stored name, description, rating
 * and a list of user attributes. The constructor pulls the attribute array and starting rate out
 * of the given External_Lead, and onCreate inflates the layout, wires the stars and buttons, fills
 * the list and then the fields. Saving sends date, description and rate as a string map to the
 * update endpoint for the lead's Id. A successful reply replaces the held lead, refreshes the
 * fields and closes the dialog, while any failure leaves the dialog open with a Toast. A scroll
 * listener hides a white fade overlay once the content's end is visible.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.External_Lead_API;
import br.com.beltebex.project.Adapter.EditExternalLeadAdapter;
import br.com.beltebex.project.Classes.External_Lead;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.gson.JsonArray;

import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All state comes from the External_Lead passed to the constructor; the dialog does not load the
 * lead itself.
 */
public class EditExternalLeadActivity extends Dialog {

    private Context context;
    private EditText description;

    private ImageView
            star1,
            star2,
            star3,
            star4,
            star5,
            btArrowBack;

    private TextView
            name,
            saveOpenButton;

    private Button saveButton;
    private RecyclerView mRecycler;
    private EditExternalLeadAdapter mAdapter;
    private External_Lead mExternalLead;
    /**
     * The lead's user attributes as handed to EditExternalLeadAdapter for the recycler rows.
     */
    private JsonArray mList;
    /**
     * Kept in step with the star display by handleStars and sent as the rate on every update.
     */
    private int rate;
    ScrollView scrollView;

    /**
     * Order matters: the layout must be inflated before views are looked up, and fillData needs
     * name, description and the stars to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyles();
        constructor();
        // The recycler is only set up when an attribute list was read; otherwise it keeps no
        // adapter.
        if(mList != null) {
            createRecyclerView();
        }
        fillData();
    }

    /**
     * Reads the "attributes" entry of the lead's User as a JsonArray and copies the stored Rate,
     * so the lead must carry both before the dialog is built.
     */
    public EditExternalLeadActivity(Context context, External_Lead mExternaLeads) {
        super(context);

        this.context = context;
        this.mExternalLead = mExternaLeads;
        this.mList = mExternaLeads.User.get("attributes").getAsJsonArray();
        this.rate = mExternaLeads.Rate;
    }

    private void setStyles() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modal_edit_external_lead);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Makes the dialog span the screen width while its height follows the content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

        saveOpenButton = (TextView) findViewById(R.id.bt_save_read);

        name = (TextView) findViewById(R.id.tv_name);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        saveButton = (Button) findViewById(R.id.save_bt);
        description = (EditText) findViewById(R.id.lead_observation);
        // The update runs asynchronously, so the QR code screen opens at once without waiting for
        // the save to finish or succeed.
        saveOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateExternalLead();
                Intent i = new Intent(context, ExternalQrcodeActivity.class);
                context.startActivity(i);
            }
        });

        // Runs on every scroll of the view tree to decide whether the bottom fade overlay should
        // show.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The content end is visible when its bottom is no greater than the visible height
                // plus the scroll offset; with bottom 1200, height 800 and scrollY 400, 1200 <=
                // 1200 so the fade is hidden.
                if ( scrollView.getChildAt( 0 ).getBottom() <= ( scrollView.getHeight() + scrollView.getScrollY() ) ) {
                    findViewById(R.id.white_fade).setVisibility( View.GONE );
                }
                else {
                    findViewById(R.id.white_fade).setVisibility( View.VISIBLE );
                }
            }
        });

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

        // Closes without saving; any star or text changes are dropped.
        btArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeModal();
            }
        });


        // Stays open while the request runs; the success callback closes the dialog.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateExternalLead();
            }
        });
    }

    /**
     * Stores nivel as the rate and colours stars 1 to nivel with colorAccent and the rest with
     * starDisable; for example a stored Rate of 4 lights four stars and dims the fifth.
     */
    private void handleStars(int nivel) {
        this.rate = nivel;
        switch (nivel) {
            // Level 0 dims all stars; levels outside 0 to 5 change rate but leave the colours
            // untouched.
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

    /**
     * Builds a vertical, non-reversed list over mList using EditExternalLeadAdapter.
     */
    private void createRecyclerView() {
        mRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Tells RecyclerView that adapter changes do not alter its own size, which skips relayout
        // of the parent on item updates.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new EditExternalLeadAdapter(context, mList);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Besides filling the text fields, handleStars resets rate to the lead's stored Rate, so
     * calling this after an update discards an unsaved star tap.
     */
    private void fillData(){
        name.setText(mExternalLead.User.get("name").getAsString());
        description.setText(mExternalLead.Description);
        handleStars(mExternalLead.Rate);
    }

    private void closeModal() {
        this.dismiss();
    }

    private void updateExternalLead() {

        // Shown until a callback arrives; each of the three outcome paths hides it again.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // Every value travels as a string, so a rate of 3 is sent as "3" and the date uses
        // Date.toString in the device's time zone.
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("date", new Date().toString());
        form.put("description", description.getText().toString());
        form.put("rate", Integer.toString(rate));

        // The lead's Id selects the record to change; headers come from
        // ServiceGenerator.getHeaders for this Context.
        ServiceGenerator.retrofit(External_Lead.class).create(External_Lead_API.class)
                .updateExternalLead(
                    ServiceGenerator.getHeaders(context),
                    mExternalLead.Id,
                    form
                )
                .enqueue(new Callback<br.com.beltebex.project.Classes.External_Lead>() {
                    @Override
                    public void onResponse(Call<External_Lead> call, Response<External_Lead> response) {
                        // A non-null body is the updated lead from the server; it replaces the
                        // held copy before fillData redraws the fields from it.
                        if (response.body() != null) {
                            mExternalLead = response.body();
                            fillData();
                            Toast.makeText(context, "Lead de " + mExternalLead.User.get("name").getAsString() + " Editado com sucesso!", Toast.LENGTH_SHORT).show();
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            closeModal();
                        } else {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(context, error.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Reached on network or parsing failure; nothing is stored locally, and the
                    // dialog stays open with the user's edits.
                    @Override
                    public void onFailure(Call<External_Lead> call, Throwable t) {
                        Toast.makeText(context, "Erro no servidor...", Toast.LENGTH_SHORT).show();
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                });
    }
}
