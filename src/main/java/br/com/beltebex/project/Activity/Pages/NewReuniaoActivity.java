/*
 * A form for scheduling a meeting with another user, who is passed in the "usuario" extra through
 * launch. onCreate binds the fields and makes the date, start and end fields open picker dialogs.
 * setInfos then fills the user header, a default title, today's date and a 30-minute slot. The
 * picker fragments write their choices straight back into those text fields. Confirm sends the
 * fields' current text as a SendReuniao, then opens the meetings list on success or shows the
 * server's meeting error otherwise. The text fields are the only state passed between the pickers
 * and the request.
 */
package br.com.beltebex.project.Activity.Pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.beltebex.project.API.Reuniao_API;
import br.com.beltebex.project.Classes.Reuniao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.SendReuniao;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.DateUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onClick handles only the confirm button; the date and time fields use their own listeners.
 */
public class NewReuniaoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_user_name;
    private TextView tv_user_description;
    private TextView tv_data;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_titulo;
    private EditText ed_description;
    private Button   bt_confirmar;
    private ImageView img_perfil;
    /**
     * Bound as an EditText in onCreate; this field's declared type only needs getText.
     */
    private TextView ed_locale;

    private Usuario mUser;
    /**
     * Extra key shared by launch, which writes the user, and onCreate, which reads it back.
     */
    private static final String EXTRA_USER = "usuario";

    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast expects the extra to hold a Usuario; mUser is null when the screen starts
        // without one.
        mUser = (Usuario) getIntent().getSerializableExtra(EXTRA_USER);

        setActionBarTitle("");

        tv_titulo = (TextView)findViewById(R.id.tv_titulo);
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_start = (TextView)findViewById(R.id.tv_time);
        tv_end = (TextView)findViewById(R.id.tv_end);
        ed_description = (EditText)findViewById(R.id.tv_description);
        ed_locale = (EditText)findViewById(R.id.ed_locale);
        tv_user_name = (TextView)findViewById(R.id.tv_user_name);
        tv_user_description = (TextView)findViewById(R.id.tv_user_description);
        img_perfil = (ImageView)findViewById(R.id.img_perfil);
        bt_confirmar = (Button) findViewById(R.id.bt_confirmar);

        tv_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picker is a static nested fragment with no reference to this activity. When
                // a value is set, it finds its target field by id on its host activity.
                DialogFragment newFragment = new NewReuniaoActivity.DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new NewReuniaoActivity.TimePickerStartFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start and end pickers share the "timePicker" tag; only the fragment class
                // decides which field gets the time.
                DialogFragment newFragment = new NewReuniaoActivity.TimePickerEndFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        setInfos();
    }
    private void setInfos(){
        // Without a user, the header and title stay unset, but the date and time defaults below
        // are still filled.
        if(mUser != null){
            tv_user_name.setText(mUser.Nome);
            tv_user_description.setText(mUser.Cargo);
            // This text is sent unchanged as the meeting title on confirm: "Reunião com " followed
            // by the user's Nome.
            tv_titulo.setText("Reunião com "+mUser.Nome);
            Picasso.with(this).load(mUser.Avatar).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(img_perfil);
        }

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Default meeting: today, starting now and lasting 30 minutes
        Date dtNow = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dtNow);
        // For example, at 14:50 the start shows 14:50 and the end shows 15:20. After 23:30 the end
        // hour wraps past midnight, while the date field keeps today's date.
        cal.add(Calendar.MINUTE,30);

        String end = hourFormat.format(cal.getTime());

        tv_data.setText(dateFormat.format(dtNow));
        tv_start.setText(hourFormat.format(dtNow));
        tv_end.setText(end);

        bt_confirmar.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes back through onBackPressed, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The Usuario travels as a Serializable extra under EXTRA_USER, matching the cast in onCreate.
     */
    public static void launch(Activity activity, Usuario user) {
        Intent intent = new Intent(activity,NewReuniaoActivity.class);
        intent.putExtra(EXTRA_USER,user);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.bt_confirmar){
            Reuniao_API api = ServiceGenerator.retrofit().create(Reuniao_API.class);
            SendReuniao re = new SendReuniao();
            // Every value is read from the displayed text, so Date is in whichever form was last
            // written: dd/MM/yyyy from setInfos, or the unpadded form from the date picker.
            re.Title = tv_titulo.getText().toString();
            re.Description = ed_description.getText().toString();
            re.Date = tv_data.getText().toString();
            re.StartTime = tv_start.getText().toString();
            re.EndTime = tv_end.getText().toString();
            // mUser must be non-null here; its Id identifies the invited user.
            re.UserId = mUser.Id;
            re.Locale = ed_locale.getText().toString();

            api.CreateMeet(ServiceGenerator.getHeaders(this),re).enqueue(new Callback<Reuniao>() {
                @Override
                public void onResponse(Call<Reuniao> call, Response<Reuniao> response) {

                    // On success the meetings list opens on top, and this screen is not finished,
                    // so it stays on the back stack.
                    if(response.isSuccessful()){
                        Toast.makeText(NewReuniaoActivity.this,"Reunião cadastrada",Toast.LENGTH_SHORT).show();

                        Intent d = new Intent(getApplicationContext(),ReunioesActivity.class);
                        startActivity(d);
                    }else{
                        try {
                            // A non-success body is read as JSON and the text at error.meeting is
                            // shown. A missing body, invalid JSON or a missing key lands in the
                            // catch, which shows the exception message instead.
                            JSONObject err = new JSONObject(response.errorBody().string());
                            Toast.makeText(NewReuniaoActivity.this,err.getJSONObject("error").getString("meeting"),Toast.LENGTH_LONG).show();
                        }catch (Exception e){
                            Toast.makeText(NewReuniaoActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // A network failure shows the Throwable's message.
                @Override
                public void onFailure(Call<Reuniao> call, Throwable t) {
                    Toast.makeText(NewReuniaoActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on the current date, not on the date the field shows.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            TextView txt_date = (TextView)getActivity().findViewById(R.id.tv_data);

            // The picker's month is zero-based, hence the +1, and day and month are not padded.
            // For example, day 5 with month index 2 gives "5/3/" followed by the year.
            txt_date.setText(""+dayOfMonth+"/"+(month+1)+"/"+year);
        }
    }
    public static class TimePickerStartFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on the current time, not on the time the field shows; the 24-hour mode follows
            // the device setting.
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            return new TimePickerDialog(getActivity(), this,hour,minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            TextView txt_time = (TextView)getActivity().findViewById(R.id.tv_time);

            // Writes hour, colon, minute, each passed through DateUtils.formatTime. The result
            // replaces the start field text, which confirm sends as StartTime.
            txt_time.setText(DateUtils.formatTime(hourOfDay)+":"+DateUtils.formatTime(minute));
        }
    }
    public static class TimePickerEndFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            return new TimePickerDialog(getActivity(), this,hour,minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            TextView txt_end = (TextView)getActivity().findViewById(R.id.tv_end);

            // Same format for the end field, which confirm sends as EndTime.
            txt_end.setText(DateUtils.formatTime(hourOfDay)+":"+DateUtils.formatTime(minute));
        }
    }

    /**
     * Overrides the base-class hook with this screen's layout resource.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_new_reuniao;
    }
}
