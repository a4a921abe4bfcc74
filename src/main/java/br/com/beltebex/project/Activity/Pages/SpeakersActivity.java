/*
 * Lists speakers fetched from the server in a vertical RecyclerView and filters them with a query
 * from the toolbar SearchView. loadList is the only fetch path: it sends mEndPoint, the request
 * headers and the current search string. On success it replaces the list and the adapter together.
 * Submitting a query or pressing the close button updates search and reloads; tapping a row opens
 * SpeakerActivity with that Palestrante.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import br.com.beltebex.project.API.Palestrante_API;
import br.com.beltebex.project.Adapter.PalestranteAdapter;
import br.com.beltebex.project.Classes.Palestrante;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpeakersActivity extends AppBaseActivity implements AdapterOnClickListener, SearchView.OnQueryTextListener {

    private RecyclerView mRecycler;
    private List<Palestrante> mList;
    private PalestranteAdapter mAdapter;
    /**
     * The search string starts empty, so the first load asks for the unfiltered list.
     */
    private String search = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_speakers);
        configureSearchView();
        findViewById(R.id.iv_filter).setVisibility(View.GONE);
        mRecycler = findViewById(R.id.rv_palestrantes);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(llm);
        // A fixed size tells RecyclerView that its own size does not depend on the adapter
        // contents, so swapping adapters does not force a re-measure.
        mRecycler.setHasFixedSize(true);
        loadList();
    }

    private void loadList() {
        ShowProgressBar();
        Palestrante_API palestranteAPI = ServiceGenerator.retrofit().create(Palestrante_API.class);


        Call<List<Palestrante>> call = palestranteAPI.GetAllPalestrantes(mEndPoint, ServiceGenerator.getHeaders(this), search);
        call.enqueue(new Callback<List<Palestrante>>() {
            @Override
            public void onResponse(Call<List<Palestrante>> call, Response<List<Palestrante>> response) {
                if (response.isSuccessful()) {
                    // The list and the adapter are replaced together, so click positions index the
                    // same list that is displayed; an error or a failure leaves the previous list
                    // and adapter in place.
                    mList = response.body();
                    mAdapter = new PalestranteAdapter(SpeakersActivity.this, mList);
                    mAdapter.setmAdapterOnClickListener(SpeakersActivity.this);
                    mRecycler.setAdapter(mAdapter);
                }
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<Palestrante>> call, Throwable t) {
                HiddenProgressBar();
            }
        });

    }


    @Override
    public void onAdapterOnClickListener(View v, int position) {
        // The position comes from PalestranteAdapter and indexes mList directly, which relies on
        // the adapter showing mList in the same order.
        Palestrante palestrante = mList.get(position);
        Intent intent = new Intent(this, SpeakerActivity.class);
        intent.putExtra("palestrante", palestrante);
        startActivity(intent);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        search = s;
        loadList();
        // Returning false lets the SearchView also perform its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone sends no request; the list changes only on submit or close.
        return false;
    }

    private void configureSearchView() {
        final SearchView searchView = findViewById(R.id.toolbar_searchview);
        searchView.setQueryHint(getResources().getString(R.string.do_a_text_search));
        searchView.clearFocus();
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setQuery with submit false clears the text without firing onQueryTextSubmit, so
                // search is reset and the list is reloaded explicitly here.
                searchView.setQuery("", false);
                search = "";
                loadList();
            }
        });
    }
}
