/*
 * Shows a vertical list of polls loaded from the server and opens the tapped poll's link in a
 * WebActivity. onCreate sets the layout, shows the progress bar, sets up the RecyclerView and
 * sends an asynchronous request for mEndPoint. On a successful response it builds a PollsAdapter
 * and registers this activity as its click listener. The progress bar is hidden whether the
 * request succeeds or fails.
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
import retrofit2.Response;

public class ExtraMenuActivity extends AppBaseActivity implements AdapterOnClickListener {

    /**
     * Holds the response body. It stays null until a successful response arrives.
     */
    private List<Poll> mList;
    private RecyclerView mRecycler;
    private PollsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_list_menu);

        ShowProgressBar();

        // Creata a RecyclerView;
        LinearLayoutManager mLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler = (RecyclerView) this.findViewById(R.id.rv_polls);
        // Tells the RecyclerView that changes to its items do not change its own size.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(mLayout);

        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure back on the main thread, so the views can be touched directly.
        ServiceGenerator.retrofit()
                .create(Poll_API.class)
                .getAll(ServiceGenerator.getHeaders(this),mEndPoint)
                .enqueue(new retrofit2.Callback<List<Poll>>() {
                    @Override
                    public void onResponse(Call<List<Poll>> call, Response<List<Poll>> response) {

                        // A non-2xx response never sets an adapter, so the list stays empty, but
                        // the progress bar is still hidden below.
                        if(response.isSuccessful()){
                            mList = response.body();
                            mAdapter = new PollsAdapter(ExtraMenuActivity.this, mList);
                            mAdapter.setmAdapterOnClickListener(ExtraMenuActivity.this);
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
    public void onAdapterOnClickListener(View view, int position ) {
        // Reads from the adapter's own list, which is the list the recycler is showing, so the
        // position matches what was tapped.
        Poll mPoll = mAdapter.mList.get(position);
        WebActivity.startActivity(this, mPoll.Link, mPoll.Titulo);
    }



}
