/*
 * Lets the user enter a ticket code and check it with the server. The button's listener sends the
 * code only when the field is not empty. A returned ticket is kept in mTicket and shown in a
 * points modal, while an error response shows the parsed message. The progress bar is visible
 * during the request and hidden on every outcome.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.beltebex.project.API.Ticket_API;
import br.com.beltebex.project.Activity.Components.PointsModalActivity;
import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.Classes.Ticket;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketActivity extends AppBaseActivity {
    private Button btVerifyCode;
    private EditText ticketCode;
    private PointsModalActivity modal;
    private Ticket mTicket;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before constructor, whose findViewById calls need it.
        super.setContentView(R.layout.activity_ticket);

        constructor();
    }

    private void constructor() {
        btVerifyCode = (Button) findViewById(R.id.bt_verify_code);
        ticketCode = (EditText) findViewById(R.id.et_ticket_code);

        btVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is not empty, so it still passes and is sent.
                if (!ticketCode.getText().toString().isEmpty() && !ticketCode.getText().toString().equals("")) {
                    validateCode();
                }
            }
        });

    }

    private void validateCode() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // The request body is {"code": the entered text}.
        HashMap<String, String> APIParameters = new HashMap<>();
        APIParameters.put("code", ticketCode.getText().toString());

        ServiceGenerator.retrofit(ChatRoom.class).create(Ticket_API.class)
                .validateTicket(ServiceGenerator.getHeaders(this), APIParameters)
                .enqueue(new Callback<Ticket>() {
                    @Override
                    public void onResponse(Call<Ticket> call, Response<Ticket> response) {

                        if (response.body() != null) {
                            mTicket = response.body();
                            createModal(response.body());
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<Ticket> call, Throwable t) {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Builds three lines for the gift template: the congratulation string, the points as "+50pts"
     * for Points 50, and the "indicated by" string followed by the owner's Nome. Owner must be
     * non-null, since it is read without a check.
     */
    private void createModal(Ticket ticket) {
        if (ticket != null) {
            String first = getResources().getString(R.string.parab_ns);
            String second = "+" + Integer.toString(ticket.Points) + "pts";
            String third = getResources().getString(R.string.indicated_by) + " " + ticket.Owner.Nome;
            modal = new PointsModalActivity(this, PointsModalActivity.TemplateModal.gift, first, second, third);
            modal.show();
        }
    }
}
