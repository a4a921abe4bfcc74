/*
 * Fetches the menu extras from the server as polls and lists them in a vertical RecyclerView, and
 * opens a tapped item's link in WebActivity under its title. The adapter is created only after a
 * successful response, so taps can only arrive once mAdapter exists. The progress bar shown before
 * the request is hidden on success, on an error status or on failure.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.beltebex.project.API.Poll_API;
import br.com.beltebex.project.Adapter.PollsAdapter;
import br.com.beltebex.project.Classes.Poll;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfosActivity extends AppBaseActivity implements AdapterOnClickListener {

    private List<Poll> mList;
    private PollsAdapter mAdapter;
    private RecyclerView mRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_list_menu);

        ShowProgressBar();
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler = findViewById(R.id.rv_polls);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(layout);

        // On an unsuccessful status, no adapter is set and the list stays empty; the spinner is
        // hidden in every case.
        ServiceGenerator.retrofit().create(Poll_API.class).getAllExtrasMenu(ServiceGenerator.getHeaders(InfosActivity.this)).enqueue(new Callback<List<Poll>>() {
            @Override
            public void onResponse(Call<List<Poll>> call, Response<List<Poll>> response) {
                if(response.isSuccessful()) {
                    mList = response.body();

                    mAdapter = new PollsAdapter(InfosActivity.this, mList);
                    mAdapter.setmAdapterOnClickListener(InfosActivity.this);
                    mRecycler.setAdapter(mAdapter);
                }
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<Poll>> call, Throwable t) {
                HiddenProgressBar();
            }
        });
    }

    @Override
    public void onAdapterOnClickListener(View v, int position) {
        // position indexes the adapter's own list, the one it was built with.
        Poll poll = mAdapter.mList.get(position);
        WebActivity.startActivity(this, poll.Link, poll.Titulo);
    }
}
