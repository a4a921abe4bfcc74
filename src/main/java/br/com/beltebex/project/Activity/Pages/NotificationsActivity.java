/*
 * Lists the user's notifications from Evento_API in a vertical RecyclerView and routes a tapped
 * item to a screen chosen by its type string. The progress bar is shown before the request and
 * hidden on success, error and failure alike. The adapter is attached only on success, so after an
 * error the list stays empty. mList holds the same list that is handed to the adapter, and tap
 * positions index into it.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.beltebex.project.API.Evento_API;
import br.com.beltebex.project.Adapter.NotificationAdapter;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.Notification;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsActivity extends AppBaseActivity implements AdapterOnClickListener {

    private RecyclerView mRecycler;
    private NotificationAdapter mAdapter;
    private List<Notification> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_notificacoes_list);

        ShowProgressBar();

        mRecycler = (RecyclerView) findViewById(R.id.rv_notification);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(mLayoutManager);
        // The RecyclerView's own size does not change with its contents, which lets it skip
        // re-measuring when items change.
        mRecycler.setHasFixedSize(true);

        ServiceGenerator.retrofit().create(Evento_API.class)
                .getNotifications(ServiceGenerator.getHeaders(this))
                .enqueue(new Callback<List<Notification>>() {
                    @Override
                    public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                        if (response.isSuccessful()){
                            // Kept in mList because the click handler reads items by position from
                            // this list.
                            mList = response.body();
                            mAdapter = new NotificationAdapter(NotificationsActivity.this, mList);
                            mAdapter.setmAdapterOnClickListener(NotificationsActivity.this);
                            mRecycler.setAdapter(mAdapter);
                        }
                        HiddenProgressBar();
                    }

                    @Override
                    public void onFailure(Call<List<Notification>> call, Throwable t) {
                        HiddenProgressBar();
                    }
                });
    }

    @Override
    public void onAdapterOnClickListener(View v, int position) {
        // Taps can only come from the adapter, which exists only once mList has been set, so the
        // list is populated by the time this runs.
        Notification notification = mList.get(position);
        Intent intent = null;
        // The String switch compares by equals, and any type not listed below falls through to the
        // default dialog.
        switch (notification.type){
            case "chat":
                intent = new Intent(NotificationsActivity.this, ChatActivity.class);
                // For chat items the notification id is passed as the other user's id.
                intent.putExtra("UsuarioId", notification.id);
                startActivity(intent);
                break;
            case "request":
                // The "request" extra opens the participants screen on its requests tab.
                intent = new Intent(NotificationsActivity.this, ParticipantesActivity.class);
                intent.putExtra("request", true);
                startActivity(intent);
                break;
            case "qrcode_info":
                // Goes through the static launcher, which puts the id under "produtoId" for
                // NotificationInfoActivity.
                NotificationInfoActivity.onLaunchAcitivty(NotificationsActivity.this, notification.id);
                break;
            case "post":
                intent = new Intent(NotificationsActivity.this, PostagemActivity.class);
                intent.putExtra("post_id", notification.id);
                startActivity(intent);
                break;
            case "quiz":
                intent = new Intent(NotificationsActivity.this, QuizActivity.class);
                intent.putExtra("quiz_id", notification.id);
                startActivity(intent);
                break;
            case "notification":
            // Plain "notification" items and any unknown type show their title and body in a
            // cancelable dialog whose Ok button only dismisses it.
            default:
                AlertDialog.Builder notificationAlert = new AlertDialog.Builder(this);
                notificationAlert.setTitle(notification.title);
                notificationAlert.setMessage(notification.body);
                notificationAlert.setCancelable(true);
                notificationAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                notificationAlert.create().show();
                break;
        }
    }
}
