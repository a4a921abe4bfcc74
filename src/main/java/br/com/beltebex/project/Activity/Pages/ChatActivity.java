/*
 * Opens a chat screen over an ActionCable socket. If the intent carries both "chat_token" and
 * "chat_name", the room token comes from the intent and the socket connects at once; otherwise a
 * room is first created through the REST API for the guest id in "UsuarioId", and the socket
 * connects once that ChatRoom comes back. setupChatChannel subscribes to "ChatChannel" for the
 * room token, sending the token and email held in Authentication.TokenAuthenticated as headers.
 * Incoming data either carries the full history, which builds the list and adapter in
 * fillChatData, or a single message appended to that adapter; onClick sends typed text through the
 * same subscription.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.beltebex.project.API.Chat_API;
import br.com.beltebex.project.Adapter.ChatAdapter;
import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Chat;
import br.com.beltebex.project.POJO.ChatMessage;
import br.com.beltebex.project.POJO.ChatMessages;
import br.com.beltebex.project.POJO.ChatUser;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hosopy.actioncable.ActionCable;
import com.hosopy.actioncable.ActionCableException;
import com.hosopy.actioncable.Channel;
import com.hosopy.actioncable.Consumer;
import com.hosopy.actioncable.Subscription;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecycler;
    private ChatAdapter mAdapter;
    private Consumer consumer;
    private Subscription subscription;
    /**
     * Filled from a history payload and then handed to the adapter; stays null until the first
     * history payload arrives.
     */
    private ChatMessages mMessages;

    private ImageView sendMessageButton;

    /**
     * Placeholders: mChatRoom is replaced by the server's room in createChatRoom, and mChat
     * carries the GuestId sent when creating one.
     */
    private ChatRoom mChatRoom = new ChatRoom();
    private Chat mChat = new Chat();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        constructor();
        // Title stays blank until fillChatData sets it to the guest name.
        setTitle("");

        if (isChatTokenExists()) {
            String chatName = getIntent().getStringExtra("chat_name");

            // Only the guest name is known on this path; it is stored so fillChatData can use it
            // as the title.
            ChatUser guest = new ChatUser();
            guest.Name = chatName;

            mChatRoom.Guest = guest;
            mChatRoom.HashToken = getIntent().getStringExtra("chat_token");

            connectSocket();
        } else {
            if (getIntent().getSerializableExtra("UsuarioId") != null) {
                // The id travels as a string extra (ContatosActivity puts it with
                // Integer.toString) and is parsed back here; a non-numeric string throws
                // NumberFormatException.
                mChat.GuestId = Integer.parseInt(getIntent().getStringExtra("UsuarioId"));
            }

            createChatRoom();
        }
    }

    private void constructor() {
        sendMessageButton = (ImageView) findViewById(R.id.bt_enviar);
        sendMessageButton.setOnClickListener(this);
    }

    /**
     * Both extras must be present; either one missing sends onCreate down the room-creation path.
     */
    private Boolean isChatTokenExists() {
        if (getIntent().getStringExtra("chat_token") != null
                && getIntent().getStringExtra("chat_name") != null) {
            return true;
        }

        return false;
    }

    private void connectSocket() {
        // A malformed chat_socket_url makes new URI throw; the error is only printed, so no socket
        // is opened.
        try {
            setupChatChannel();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void createChatRoom() {
        // The progress bar stays visible through room creation and socket connection, and is
        // hidden only by fillChatData or on an error here.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        Chat_API client = ServiceGenerator.retrofit(ChatRoom.class).create(Chat_API.class);
        Call<ChatRoom> call = client.createChatRoom(ServiceGenerator.getHeaders(this), mChat);
        call.enqueue(new Callback<ChatRoom>() {
            @Override
            public void onResponse(Call<ChatRoom> call, Response<ChatRoom> response) {
                if (response.body() != null) {
                    // The created room supplies the HashToken used as the channel's room param.
                    mChatRoom = response.body();
                    connectSocket();
                } else {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    Toast.makeText(ChatActivity.this, "Error: "+ response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChatRoom> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(ChatActivity.this, "Error: "+ t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupChatChannel() throws URISyntaxException {
        String server = getString(R.string.chat_socket_url);
        Log.d("chatLog", "Connectin with Socket: "+server);

        Consumer.Options options = new Consumer.Options();
        Map<String, String> headers = new HashMap<>();
        // Authentication.TokenAuthenticated must already hold the signed-in token and email, since
        // both are read here without a null check.
        headers.put("X-User-Token", Authentication.TokenAuthenticated.Token);
        headers.put("X-User-Email", Authentication.TokenAuthenticated.Email);
        options.headers = headers;

        consumer = ActionCable.createConsumer(new URI(server), options);

        Channel channel = new Channel("ChatChannel");
        // The room param selects which room's stream the subscription receives; it comes from the
        // intent token or from the created room.
        channel.addParam("room", mChatRoom.HashToken);

        subscription = consumer.getSubscriptions().create(channel);
        subscription.onConnected(new Subscription.ConnectedCallback() {
            @Override
            public void call() {
                Log.d("chatLog", "subscription successful");
            }
        }).onRejected(new Subscription.RejectedCallback() {
            @Override
            public void call() {
                Log.d("chatLog", "subscription rejected");
            }
        }).onReceived(new Subscription.ReceivedCallback() {
            @Override
            public void call(final JsonElement data) {
                Log.d("chatLog", "Receive data...");
                // Parsing runs on the callback's thread; every view change below is posted with
                // runOnUiThread.
                JsonObject jsonObject = data.getAsJsonObject();
                JsonElement jsonMessage = jsonObject.get("message");

                // An array holds the full history, a single object is a new message
                if (jsonMessage.isJsonArray()) {
                    final Gson gson = new Gson();
                    // The whole data object is parsed, not only its message element.
                    mMessages = gson.fromJson(data, ChatMessages.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillChatData();
                        }
                    });
                } else {
                    final Gson gson = new Gson();
                    final ChatMessage newMessage = gson.fromJson(data, ChatMessage.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appends to the adapter built by an earlier history payload; with the
                            // reversed layout position 0 sits at the bottom, so the scroll brings
                            // the view back there.
                            mAdapter.addMessage(newMessage);
                            mRecycler.smoothScrollToPosition(0);
                        }
                    });
                }
            }
        }).onFailed(new Subscription.FailedCallback() {
            @Override
            public void call(ActionCableException e) {
                Log.d("chatLog", "subscription failed: "+e.getMessage());
            }
        }).onDisconnected(new Subscription.DisconnectedCallback() {
            @Override
            public void call() {
                Log.d("chatLog", "subscription Disconnected");
            }
        });

        // All callbacks are registered before connect, so no event arrives without a handler.
        consumer.connect();
    }

    private void fillChatData() {
        setTitle(mChatRoom != null ? mChatRoom.Guest.Name : null);

        // The third argument reverses the layout, drawing item 0 at the bottom so the list fills
        // upward from the input box.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);

        mRecycler = (RecyclerView) findViewById(R.id.rv_mensagens);
        mRecycler.setLayoutManager(llm);
        // Each history payload builds a fresh adapter over mMessages.Messages, replacing any
        // earlier one.
        mRecycler.setHasFixedSize(true);

        mAdapter = new ChatAdapter(this, mMessages.Messages);
        mRecycler.setAdapter(mAdapter);

        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Closes this screen's socket connection.
        if (consumer != null) consumer.disconnect();
        super.onDestroy();
    }

    private boolean isEmpty(EditText et) {
        //Check if the text is empty
        return et.getText().toString().trim().length() == 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen.
        if(item.getItemId() == android.R.id.home) {
            finish();//Call finish() when going back.
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Text is read from the view on each click, and only the action and message properties are
        // sent.
        EditText editText = (EditText) findViewById(R.id.tb_mensagem);

        // Blank or whitespace-only messages are dropped without sending; before the room is joined
        // the text stays in the box.
        if (isEmpty(editText) || subscription == null) {
            return;
        }

        String message = editText.getText().toString();

        JsonObject data = new JsonObject();
        data.addProperty("action", "create");
        data.addProperty("message", message);

        // The message is not added to the adapter here; the list only changes when the server
        // pushes data back through onReceived.
        subscription.perform("create", data);
        editText.setText("");
    }
}
