/*
 * Detail screen for one agenda item, received as a serializable extra through launch. It shows the
 * title, formatted date, times, description, location, attachment link and speakers. The user can
 * toggle a local reminder, toggle the favorite, ask a question and open a speaker. Reminder state
 * is re-read from TinyDB on each check, while favorite state comes from the item's own Favorito
 * field.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.Adapter.PalestranteAgendaAdapter;
import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.Classes.Palestrante;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.NotifyAgenda;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Services.AlarmReceiver;
import br.com.beltebex.project.Utils.NotificationScheduler;
import br.com.beltebex.project.Utils.TinyDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgendaActivity extends BaseActivity implements View.OnClickListener, AdapterOnClickListener {

    /**
     * Shared key: launch writes the item under it, and onCreate reads it back.
     */
    private static final String EXTRA_AGENDA = "agenda";

    private Agenda mAgenda;
    private TextView tv_titulo, tv_data, tv_horario, tv_descricao, tv_local;
    private LinearLayout bt_pdf;
    private ImageView bt_favorito,bt_notification;
    private Button bt_pergunta;
    private RecyclerView mRecyclerPalestrante;
    private PalestranteAgendaAdapter mAdapterPalestrate;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_agenda;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step dereferences mAgenda, so the activity relies on being started with this
        // extra, as launch does.
        mAgenda = (Agenda) getIntent().getSerializableExtra(EXTRA_AGENDA);
        setActionBarTitle("");
        tv_titulo = (TextView) findViewById(R.id.tv_titulo);
        tv_local = (TextView) findViewById(R.id.tag_local);
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_horario = (TextView) findViewById(R.id.tv_horario);
        tv_descricao = (TextView) findViewById(R.id.tv_descricao);
        bt_pdf = (LinearLayout) findViewById(R.id.bt_baixarPdf);
        bt_favorito = (ImageView) findViewById(R.id.bt_favorite);
        bt_pergunta = (Button) findViewById(R.id.bt_perguntar);
        bt_notification = (ImageView) findViewById(R.id.bt_notification);

        mRecyclerPalestrante = (RecyclerView) findViewById(R.id.rv_palestrante);

        // Vertical, not reversed, so speakers appear in list order.
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        mRecyclerPalestrante.setHasFixedSize(true);
        mRecyclerPalestrante.setLayoutManager(layout);
        // The adapter gets the item's own speaker list. onAdapterOnClickListener indexes the same
        // list by adapter position, so both must stay the same list for positions to match.
        mAdapterPalestrate = new PalestranteAgendaAdapter(getBaseContext(),mAgenda.Palestrantes);
        mAdapterPalestrate.setmAdapterOnClickListener(this);
        mRecyclerPalestrante.setAdapter(mAdapterPalestrate);

        setInfos();
    }

    /**
     * Linear scan of the stored reminder list under the key "NotificationScheduler", matching each
     * entry's id against this item's Id. An empty list yields false.
     */
    private boolean Notifyed()
    {
        TinyDB mTinydb = new TinyDB(this);

        ArrayList<NotifyAgenda> list = mTinydb.getListNotifyAgenda("NotificationScheduler");

        for (NotifyAgenda notify : list)
        {
            if(notify.id == mAgenda.Id){
                return true;
            }
        }
        return false;
    }

    private void setInfos() {
        // Both formatters use the default locale, so the weekday name follows the device language.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM EEEE");
        String outputText = mAgenda.Data;

        // Converts day/month/year into day/month followed by the weekday name, then uppercases it.
        // If parsing fails, the raw Data string set above is shown instead.
        try {
            Date date = inputFormat.parse(mAgenda.Data);
            outputText = outputFormat.format(date);
            outputText = outputText.toUpperCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An attachment opens in whatever app handles ACTION_VIEW for its URI. A null or empty
        // attachment hides the button, so it can never be tapped without a link.
        if(mAgenda.Anexo != null && !mAgenda.Anexo.isEmpty()){
            bt_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAgenda.Anexo));
                    startActivity(browserIntent);
                }
            });
        }else{
            bt_pdf.setVisibility(View.GONE);
        }
        tv_titulo.setText(mAgenda.Titulo);
        tv_data.setText(outputText);
        // Start and end times are joined with " - ".
        tv_horario.setText(mAgenda.HorarioInicio+" - "+mAgenda.HorarioTermino);
        tv_descricao.setText(mAgenda.Descricao);

        int userId = Authentication.getAuthenticated(this).Id;
        //Libera Pergunta
        if(mAgenda.AllowQuestion){
            // The question button is shown and wired only when questions are allowed; otherwise
            // its visibility stays as set in the layout.
            bt_pergunta.setVisibility(View.VISIBLE);
            bt_pergunta.setOnClickListener(this);
        }

        // The primary tint marks an already stored reminder. Without one, the icon keeps its
        // layout color.
        if(Notifyed())
        {
            bt_notification.setColorFilter(ContextCompat.getColor(this,R.color.colorPrimary));
        }

        bt_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The decision is made from storage at click time, not from a cached flag.
                // Alternating between cancel and set therefore depends on setReminder and
                // cancelReminder updating the stored list that Notifyed reads.
                if(Notifyed())
                {
                    bt_notification.setColorFilter(ContextCompat.getColor(AgendaActivity.this,R.color.grayAD));
                    NotificationScheduler.cancelReminder(AgendaActivity.this,AlarmReceiver.class,mAgenda.Id);
                    Toast.makeText(AgendaActivity.this, "Você não será mais notificado.", Toast.LENGTH_LONG).show();
                }else
                {
                    bt_notification.setColorFilter(ContextCompat.getColor(AgendaActivity.this,R.color.colorPrimary));
                    // The reminder is built from the whole agenda item, while cancelling needs
                    // only its Id.
                    NotifyAgenda notify = new NotifyAgenda(mAgenda);
                    NotificationScheduler.setReminder(AgendaActivity.this,AlarmReceiver.class,notify);
                    Toast.makeText(AgendaActivity.this, "Você será notificado! :D", Toast.LENGTH_LONG).show();
                }

            }
        });

        //Adiciona Favorito
        if(mAgenda.Favorito){
            bt_favorito.setColorFilter(ContextCompat.getColor(this,R.color.colorPrimary));
        }

        bt_favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from mAgenda.Favorito, which this activity never writes
                // itself. Alternating between add and remove therefore depends on addFavorite and
                // removeFavorite changing that field.
                if(!mAgenda.Favorito){
                    mAgenda.addFavorite(AgendaActivity.this);
                    bt_favorito.setColorFilter(ContextCompat.getColor(AgendaActivity.this,R.color.colorPrimary));
                }else{
                    mAgenda.removeFavorite(AgendaActivity.this);
                    bt_favorito.setColorFilter(ContextCompat.getColor(AgendaActivity.this,R.color.grayAD));
                }
            }
        });

        if(mAgenda.Local != null && !mAgenda.Local.isEmpty()){
            tv_local.setText(mAgenda.Local);
            // LocalColorHex must be a string Color.parseColor accepts, such as a #RRGGBB value.
            tv_local.setTextColor(Color.parseColor(mAgenda.LocalColorHex));
        }else{
            tv_local.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes back, and the item is still passed on to the superclass afterwards.
        if(item.getItemId() == android.R.id.home) {
           onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public static void launch(Activity activity, Agenda item) {
        Intent intent = new Intent(activity, AgendaActivity.class);
        // The item is stored with putExtra and read with getSerializableExtra, so Agenda travels
        // as a Serializable.
        intent.putExtra(EXTRA_AGENDA, item);
        activity.startActivity(intent);
    }

    /**
     * Only the question button registers this activity as its click listener, so every click here
     * comes from that button.
     */
    @Override
    public void onClick(View v) {
        // The schedule id is wrapped in a nested bundle under "DATA_BUNDLE" rather than put
        // directly on the intent.
        Bundle mBundle = new Bundle();
        mBundle.putInt("scheduleId",mAgenda.Id);

        Intent intent = new Intent(this, AskQuestionActivity.class);
        intent.putExtra("DATA_BUNDLE", mBundle);
        this.startActivity(intent);
    }
    @Override
    public void onAdapterOnClickListener(View v, int position) {
            // The adapter reports a position that indexes into mAgenda.Palestrantes; the selected
            // speaker is passed to SpeakerActivity as an extra.
            Palestrante selected = mAgenda.Palestrantes.get(position);
            Intent intent = new Intent(this, SpeakerActivity.class);
            intent.putExtra("palestrante",selected);
            startActivity(intent);
    }
}
