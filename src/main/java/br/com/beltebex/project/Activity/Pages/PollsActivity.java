/*
 * Fetches the polls for the base class's mEndPoint through Poll_API and lists them vertically. The
 * progress bar is shown before the request and hidden after any outcome, and the adapter is
 * attached only on a successful response. Tapping a poll opens its Link in WebActivity, titled
 * with the poll's Titulo.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.beltebex.project.API.Poll_API;
import br.com.beltebex.project.Adapter.EnqueteAdapter;
import br.com.beltebex.project.Classes.Poll;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PollsActivity extends AppBaseActivity implements AdapterOnClickListener {

    private EnqueteAdapter mAdapter;
    private List<Poll> mList;
    private RecyclerView mRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_list_menu);

        ShowProgressBar();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler = (RecyclerView) findViewById(R.id.rv_polls);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(mLayoutManager);

        ServiceGenerator.retrofit().create(Poll_API.class)
                .getAll(ServiceGenerator.getHeaders(this), mEndPoint)
                .enqueue(new Callback<List<Poll>>() {
                    @Override
                    public void onResponse(Call<List<Poll>> call, Response<List<Poll>> response) {
                        if (response.isSuccessful()){
                            // An unsuccessful response leaves mList and the adapter unset, so no
                            // rows appear and no taps can arrive.
                            mList = response.body();
                            mAdapter = new EnqueteAdapter(PollsActivity.this, mList);
                            mAdapter.setmAdapterOnClickListener(PollsActivity.this);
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
        // Reads the tapped poll from the adapter's own mList field, the list it was built with in
        // onResponse.
        Poll poll = mAdapter.mList.get(position);
        WebActivity.startActivity(PollsActivity.this, poll.Link, poll.Titulo);
    }
}
