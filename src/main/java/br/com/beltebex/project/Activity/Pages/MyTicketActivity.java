/*
 * Shows the user's ticket: a points message, a description, and a code that can be copied or
 * shared. onCreate sets the layout, binds the views, wires the two click handlers, then requests
 * the ticket. The response is stored in mTicket and feeds fillDataScreen; copyCode and shareCode
 * read mTicket when tapped. A null body is turned into an API error message and shown as a toast.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Ticket_API;
import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.Classes.Ticket;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTicketActivity extends AppBaseActivity {


    private TextView        ticketMessage;
    private TextView        ticketDescription;
    private TextView        ticketCode;
    private Button          shareCodeButton;
    private LinearLayout    ticketCodeArea;

    /**
     * Set only by the ticket response. copyCode and shareCode do nothing until it has arrived.
     */
    private Ticket          mTicket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_ticket);
        constructor();
        fetchMyTicketData();
    }

    private void constructor(){
        this.ticketMessage = (TextView)findViewById(R.id.tv_ticket_message);
        this.ticketDescription = (TextView)findViewById(R.id.tv_ticket_description);
        this.ticketCode = (TextView)findViewById(R.id.tv_ticket_code);
        this.ticketCodeArea = (LinearLayout)findViewById(R.id.ll_ticket_code_area);
        this.shareCodeButton = (Button)findViewById(R.id.bt_share_code);

        // Tapping anywhere in the code area, not just on the code text, copies the code.
        this.ticketCodeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyCode();
            }
        });

        this.shareCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCode();
            }
        });
    }

    private void fetchMyTicketData(){
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Ticket_API api = ServiceGenerator.retrofit(ChatRoom.class).create(Ticket_API.class);
        Call<Ticket> call = api.getMyTicket(ServiceGenerator.getHeaders(this));
        call.enqueue(new Callback<Ticket>() {
            @Override
            public void onResponse(Call<Ticket> call, Response<Ticket> response) {
                // Success is judged by a non-null body; otherwise ErrorUtils parses the error and
                // its text is shown. The spinner is hidden on both paths.
                if(response.body() != null){
                    mTicket = response.body();
                    fillDataScreen();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }else {
                    APIError mError = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(),mError.getError(),Toast.LENGTH_SHORT).show();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Ticket> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    private void fillDataScreen(){
        // Builds HTML so that Html.fromHtml renders the number in bold. For example, OwnerPoints
        // 50 gives message1 followed by " <b>50</b> " and message2, with 50 shown bold.
        String _message = this.getResources().getString(R.string.my_ticket_message1) + " <b>" + mTicket.OwnerPoints + "</b> " + this.getResources().getString(R.string.my_ticket_message2);
        ticketMessage.setText(Html.fromHtml(_message));

        // Same pattern with two numbers: Points is bolded after description1, OwnerPoints is
        // bolded after description2, and description3 closes the sentence.
        String _description = this.getResources().getString(R.string.my_ticket_description1) + " <b>" + mTicket.Points + "</b> " + this.getResources().getString(R.string.my_ticket_description2) + " <b>" + mTicket.OwnerPoints + "</b> " + this.getResources().getString(R.string.my_ticket_description3);
        ticketDescription.setText(Html.fromHtml(_description));

        ticketCode.setText(mTicket.Code);
    }
    private void copyCode(){
        if (mTicket == null) return;
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // "My Ticket code" is only the clip label; the clip text is the bare code.
        ClipData clip = ClipData.newPlainText("My Ticket code", mTicket.Code);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, this.getResources().getString(R.string.copied_code) ,Toast.LENGTH_SHORT).show();
    }
    private void shareCode(){
        if (mTicket == null) return;
        String dialogTitle = this.getResources().getString(R.string.my_ticket_title);
        String appName = this.getResources().getString(R.string.app_name);

        // The message reads as the do_you_know_the text, the app name and a question mark, then
        // the share message.
        String tkt_msg = this.getResources().getString(R.string.do_you_know_the) + " " + appName + "? " + this.getResources().getString(R.string.my_ticket_share_message);

        // Opens the system share chooser with plain text. The body ends with the code, a period, a
        // newline and DowloadUrl; for example, code ABC123 gives "... ABC123." with the URL on the
        // next line.
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle(dialogTitle)
                .setText(tkt_msg + " " + mTicket.Code + ".\n" + mTicket.DowloadUrl)
                .startChooser();
    }
}
