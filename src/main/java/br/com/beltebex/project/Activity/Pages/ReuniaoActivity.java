/*
 * Shows one meeting received as a serialized Reuniao extra and lets a non-owner confirm it.
 * launch() puts the meeting into the intent, and onCreate reads it back. onCreate chooses which
 * participant to show: UserGuest when Owner is set, otherwise User. setInfos fills the views and
 * decides whether the confirm button appears. A tap sends ChangeStatus with the request headers
 * and the meeting Id, and a successful response updates the in-memory Status.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Reuniao_API;
import br.com.beltebex.project.Classes.Reuniao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReuniaoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both launch() and onCreate use this key, so changing it in one place without the other would
     * leave the meeting null.
     */
    private static final String EXTRA_REUNIAO = "reuniao";
    private Reuniao mReuniao;

    private TextView tv_titulo,
                        tv_data,
                        tv_time,
                        tv_locale,
                        tv_description,
                        tv_user_name,
                        tv_user_description;

    private Usuario User;

    private Button bt_confirmar;

    private ImageView img_perfil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no null check, so the activity expects to be started through launch() with a
        // meeting attached.
        mReuniao = (Reuniao) getIntent().getSerializableExtra(EXTRA_REUNIAO);
        setActionBarTitle("");
        tv_titulo = findViewById(R.id.tv_titulo);
        tv_data = findViewById(R.id.tv_data);
        tv_time = findViewById(R.id.tv_time);
        tv_locale = findViewById(R.id.tv_locale);
        tv_description = findViewById(R.id.tv_description);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_description = findViewById(R.id.tv_user_description);
        img_perfil = findViewById(R.id.img_perfil);
        bt_confirmar = findViewById(R.id.bt_confirmar);

        if (mReuniao.Owner)
            User = mReuniao.UserGuest;
        else
            User = mReuniao.User;

        setInfos();
    }

    private void setInfos() {
        tv_titulo.setText(mReuniao.Title);
        tv_data.setText(mReuniao.Date);
        // The start and end times are joined with a dash; for example "09:00" and "10:00" display
        // as "09:00 - 10:00".
        tv_time.setText(mReuniao.StartTime + " - " + mReuniao.EndTime);
        tv_description.setText(mReuniao.Description);
        tv_user_name.setText(User.Nome);
        tv_user_description.setText(User.Cargo);
        tv_locale.setText(mReuniao.Locale);

        // Picasso loads the avatar asynchronously. The placeholder and the error image are the
        // same drawable, so a missing or failed URL still shows the nopicture image.
        Picasso.with(this)
                .load(User.Avatar)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(img_perfil);

        // The button is visible only for an unconfirmed meeting (Status 0) that the viewer does
        // not own; in every other case it is hidden, so its cancel label is never displayed.
        if (mReuniao.Status == 0 && !mReuniao.Owner) {
            bt_confirmar.setVisibility(View.VISIBLE);
            bt_confirmar.setText("Confirmar");

        } else {
            bt_confirmar.setVisibility(View.GONE);
            bt_confirmar.setText("Cancelar Reunião");
        }


        // The listener is always attached, and onClick tests the same Status and Owner condition
        // again before sending anything.
        bt_confirmar.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reuniao;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Reuniao travels as a Serializable extra, so onCreate works on a copy and not on the
     * caller's object.
     */
    public static void launch(Activity activity, Reuniao reuniao){
        Intent intent = new Intent(activity, ReuniaoActivity.class);
        intent.putExtra(EXTRA_REUNIAO, reuniao);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.bt_confirmar) {

            Reuniao_API reuniaoAPI = ServiceGenerator.retrofit().create(Reuniao_API.class);
            if (mReuniao.Status == 0 && !mReuniao.Owner) {
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                // The request carries the auth headers from ServiceGenerator, the meeting Id and
                // the value true.
                Call<Reuniao> reuniaoCall = reuniaoAPI.ChangeStatus(ServiceGenerator.getHeaders(this), mReuniao.Id, true);
                reuniaoCall.enqueue(new Callback<Reuniao>() {
                    @Override
                    public void onResponse(Call<Reuniao> call, Response<Reuniao> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Reunião Confirmada", Toast.LENGTH_LONG).show();
                            // Status is set to 1 only locally, so the condition in onClick no
                            // longer matches and another tap sends no request, while the button
                            // label changes.
                            mReuniao.Status = 1;
                            bt_confirmar.setText("Cancelar Reunião");
                        }
                        // The progress bar is hidden for both success and HTTP error responses; an
                        // error response shows no message.
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<Reuniao> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "Erro ao aceitar reunião, verifique sua conexão", Toast.LENGTH_LONG).show();
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });
            }
        }


    }
}
