/*
 * Shows one schedule entry, identified by the "scheduleId" int in the intent's "DATA_BUNDLE"
 * extra, and lets the user post a text question about it. onCreate binds the views, then
 * fetchSchedule loads the Agenda and fillData writes its title, date and place into the header.
 * The single button has two roles tracked by btType: while it is SEND_MESSAGE it sends the
 * question through sendQuestion, and once onSuccessfulSend switches it to CLOSE it just closes the
 * screen. The button stays hidden until the input holds non-blank text.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Agenda_API;
import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.ScheduleQuestion;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ResponseUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskQuestionActivity extends BaseActivity {
    EditText questionInput;
    TextView title;
    TextView date;
    TextView place;
    LinearLayout sendQuestionBt;
    TextView sendQuestionBtText;

    /**
     * Schedule id read from the bundle; it is used both to fetch the schedule and as the
     * ScheduleId of the question sent.
     */
    int variable;

    final int SEND_MESSAGE = 0;
    final int CLOSE = 1;
    /**
     * Starts at SEND_MESSAGE (0) and only changes in onSuccessfulSend, so the button's action
     * flips once per screen.
     */
    int btType = 0;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ask_question;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("DATA_BUNDLE");
        // Views are bound before the bundle check so fetchSchedule and its callbacks find them
        // already set.
        constructor();
        if (bundle != null) {
            variable = bundle.getInt("scheduleId");
            fetchSchedule();
        } else {
            // Without the bundle there is no schedule id, so the screen closes instead of
            // fetching.
            finish();
        }
    }

    void constructor() {
        title = findViewById(R.id.tv_title);
        date = findViewById(R.id.tv_date);
        place = findViewById(R.id.tag_place);
        sendQuestionBtText = findViewById(R.id.bt_text);
        sendQuestionBt = findViewById(R.id.bt_send_question);
        questionInput = findViewById(R.id.et_question);

        sendQuestionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btType == SEND_MESSAGE) {
                    sendQuestion();
                } else {
                    finish();
                }
            }
        });

        questionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so input of only spaces keeps the button hidden: "  " hides it, " a "
                // shows it.
                if (!s.toString().trim().isEmpty()) {
                    sendQuestionBt.setVisibility(View.VISIBLE);
                } else {
                    sendQuestionBt.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only non-null fields overwrite the layout's text; a null Local hides the place tag entirely
     * rather than leaving it empty.
     */
    void fillData(Agenda schedule) {
        if (schedule.Titulo != null) {
            title.setText(schedule.Titulo);
        }

        if (schedule.Data != null) {
            date.setText(schedule.Data);
        }

        if (schedule.Local != null) {
            place.setVisibility(View.VISIBLE);
            place.setText(schedule.Local);
        } else {
            place.setVisibility(View.GONE);
        }
    }

    void fetchSchedule() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        Agenda_API client = ServiceGenerator.retrofit(Agenda.class).create(Agenda_API.class);
        Call<Agenda> call = client.GetSchedule(ServiceGenerator.getHeaders(this), variable);
        call.enqueue(new Callback<Agenda>() {
            @Override
            public void onResponse(Call<Agenda> call, Response<Agenda> response) {
                // Success is judged by a non-null body rather than the status code; a null body is
                // treated as an error and its message comes from ErrorUtils.parseError.
                if (response.body() !=  null) {
                    fillData(response.body());

                    //Stopping loading activity animation
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                } else {
                    //Stopping loading activity animation
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);

                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Agenda> call, Throwable t) {
                //Stopping loading activity animation
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // Connection failures show the throwable's own message.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * While true the button's label is swapped for its loader, and while false the label comes
     * back, so the user sees a request is in flight.
     */
    void sendingQuestion(Boolean value) {
        if (value) {
            findViewById(R.id.bt_loader).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bt_loader).setVisibility(View.GONE);
            findViewById(R.id.bt_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the input, shows the success message, relabels the button with the continuar string,
     * and switches btType so the next press closes the screen.
     */
    void onSuccessfulSend() {
        questionInput.setVisibility(View.GONE);
        findViewById(R.id.question_succesful_message).setVisibility(View.VISIBLE);
        sendQuestionBtText.setText(getResources().getString(R.string.continuar));

        btType = CLOSE;
    }

    void sendQuestion() {
        sendingQuestion(true);

        ScheduleQuestion scheduleQuestion = new ScheduleQuestion();
        // Trimmed text is sent, so leading and trailing spaces never reach the server.
        scheduleQuestion.Message = String.valueOf(questionInput.getText()).trim();
        scheduleQuestion.ScheduleId = variable;

        Agenda_API client = ServiceGenerator.retrofit(Agenda.class).create(Agenda_API.class);
        Call<HashMap<String, String>> call = client.SendQuestion(ServiceGenerator.getHeaders(this), scheduleQuestion);
        call.enqueue(new Callback<HashMap<String, String>>() {
            @Override
            public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                if (response.body() != null) {
                    // The server's reply map is shown by ResponseUtils before the screen switches
                    // to its success state.
                    ResponseUtils.showSuccessMessage(AskQuestionActivity.this, response.body());
                    onSuccessfulSend();
                } else {
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                }

                // The loader is cleared on every response, success or error, so the label always
                // returns.
                sendingQuestion(false);
            }

            @Override
            public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                sendingQuestion(false);
            }
        });
    }
}
