/*
 * Lists the user's chat rooms one page at a time and opens a ChatActivity for the tapped room.
 * page starts at 1; the first page builds a new ContatosAdapter, and each time the adapter reports
 * that the bottom was reached the page is advanced and the next page is appended to the same
 * adapter. The add button opens NovoChatActivity for starting a new chat.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.beltebex.project.API.Chat_API;
import br.com.beltebex.project.Adapter.ContatosAdapter;
import br.com.beltebex.project.Adapter.NovoChatActivity;
import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContatosActivity extends AppBaseActivity implements AdapterOnClickListener, OnBottomReachedListener {

    private ContatosAdapter mAdapter;
    private RecyclerView mRecycler;
    private ImageView btnAdd;

    /**
     * One-based page number sent to listChatRooms; fillData uses it to choose between building the
     * adapter (page 1) and appending (any later page).
     */
    private int page = 1;
    private List<ChatRoom> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_contatos);

        btnAdd = (ImageView) findViewById(R.id.add_chat);

        mList = new ArrayList<>();

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mRecycler = (RecyclerView) findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(llm);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContatosActivity.this, NovoChatActivity.class);
                startActivity(intent);
            }
        });

        // Only page 1 is requested here; later pages are driven by the adapter's bottom-reached
        // callback.
        fetchChatsRooms();
    }

    private void fetchChatsRooms() {
        Chat_API client = ServiceGenerator.retrofit(ChatRoom.class).create(Chat_API.class);
        // Asks for the current page; after two bottom reaches, for example, page is 3.
        Call<List<ChatRoom>> call = client.listChatRooms(ServiceGenerator.getHeaders(this), page);
        call.enqueue(new Callback<List<ChatRoom>>() {
            @Override
            public void onResponse(Call<List<ChatRoom>> call, Response<List<ChatRoom>> response) {
                // A null body, as on an error response, leaves the list unchanged and steps a
                // later page back, so the next bottom reach asks for it again.
                if (response.body() == null && page > 1) page--;
                fillData(response.body());
                mList = response.body();
            }

            @Override
            public void onFailure(Call<List<ChatRoom>> call, Throwable t) {
                Log.d("chatLog", "Error:" + t.getMessage());
                // Page 1 is never stepped back, so it stays the minimum.
                if (page > 1) page--;
            }
        });
    }

    void createRecyclerView(List<ChatRoom> chatRooms) {
        mAdapter = new ContatosAdapter(this, chatRooms);
        // This activity is both the item-click and the bottom-reached listener, so taps reach
        // onAdapterOnClickListener and scroll ends reach onBottomScrollView.
        mAdapter.setmAdapterOnClickListener(this);
        mAdapter.setOnBottomReachedListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    void fillData(List<ChatRoom> chatRooms) {
        if (chatRooms != null) {
            if (page > 1) {
                // Later pages are added to the existing adapter instead of replacing it, so
                // earlier rooms stay visible; this relies on page 1 having built mAdapter.
                mAdapter.addList(chatRooms);
            } else {
                createRecyclerView(chatRooms);
            }
        }
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        ChatRoom chat = mAdapter.getChatRoom(position);
        String chatName = chat.Guest.Name;

        Intent chatActivity = new Intent(this, ChatActivity.class);
        // All three extras are passed, so ChatActivity joins this room by its HashToken when token
        // and name are both non-null, and otherwise creates a room for the guest id.
        chatActivity.putExtra("UsuarioId", Integer.toString(chat.Guest.Id));
        chatActivity.putExtra("chat_token", chat.HashToken);
        chatActivity.putExtra("chat_name", chatName);
        startActivity(chatActivity);
    }

    @Override
    public void onBottomScrollView() {
        // The page is advanced before the request; a failed fetch steps it back.
        page++;
        fetchChatsRooms();
    }
}
