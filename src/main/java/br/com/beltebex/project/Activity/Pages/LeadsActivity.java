/*
 * Shows a paged list of leads in one section of a sectioned RecyclerView and opens a lead's detail
 * screen when a row is tapped. onRefresh resets page to 1, builds a new adapter and fetches the
 * first page. The scroll listener calls onNextPage once the last loaded row is visible, and
 * onNextPage appends the next page to mList, the list given to the LeadsAdapter section, then
 * notifies the adapter. Swipe-to-refresh, a submitted search, the search close button and an OK
 * result from the tag filter screen all restart the list through onRefresh.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.beltebex.project.API.Lead_API;
import br.com.beltebex.project.API.Produto_API;
import br.com.beltebex.project.Adapter.LeadsAdapter;
import br.com.beltebex.project.Classes.Lead;
import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LeadsActivity extends AppBaseActivity implements SectionOnClickListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced by a new instance on every refresh; the RecyclerView only receives it when the
     * first-page response arrives.
     */
    private SectionedRecyclerViewAdapter mAdapter;
    /**
     * Body of the last successful first-page response; later pages are appended to it, so its size
     * is the count of leads loaded so far.
     */
    private List<Lead> mList;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Last submitted search text, reset when the search close button is pressed.
     */
    private String search;
    /**
     * Replaced by the list of ids returned from the tag filter screen.
     */
    private List<Integer> tags = new ArrayList<>();
    /**
     * 1-based number of the last page requested.
     */
    private int page;
    /**
     * True only while a next-page request is in flight, so repeated scroll events do not start
     * overlapping requests.
     */
    private boolean isLoading = false;

    /**
     * swipeRefresh and mRecycler must be assigned before the final onRefresh call, because
     * onRefresh uses swipeRefresh at once and its callback sets the adapter on mRecycler.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leads);
        ShowProgressBar();
        configureSearchView();

        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        this.swipeRefresh.setOnRefreshListener(this);

        this.mRecycler = (RecyclerView) findViewById(R.id.rv_leads);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.mRecycler.setLayoutManager(linearLayoutManager);
        this.mRecycler.setHasFixedSize(true);
        this.mRecycler.addOnScrollListener(makeScrollListener());

        onRefresh();
    }


    /**
     * Returns a listener that asks for the next page when the user reaches the bottom of the
     * loaded rows.
     */
    private RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecycler.getLayoutManager();
                // mList is null until the first page arrives, and until then there is nothing to
                // page.
                if (mList == null) return;
                // Example: with 20 leads loaded, the next page is requested when
                // findLastVisibleItemPosition returns 19, since positions count from 0.
                int totalItemCount = mList.size();
                if (!isLoading && totalItemCount == linearLayoutManager.findLastVisibleItemPosition() + 1) {
                    onNextPage();
                }
            }
        };
    }


    /**
     * Both successful and unsuccessful responses install the new adapter, so an unsuccessful
     * response leaves the list empty. On a network failure the previous adapter stays on screen.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        // Restarting at page 1 makes the next onNextPage ask for page 2.
        page = 1;
        mAdapter = new SectionedRecyclerViewAdapter();
        Retrofit retrofit = ServiceGenerator.retrofit();
        Lead_API mApi = retrofit.create(Lead_API.class);
        mApi.getLeads(ServiceGenerator.getHeaders(this), page).enqueue(new Callback<List<Lead>>() {
            @Override
            public void onResponse(@NonNull Call<List<Lead>> call, @NonNull Response<List<Lead>> response) {
                if (response.isSuccessful()) {
                    // The new list replaces mList entirely, so pages loaded earlier are dropped.
                    mList = response.body();
                    Log.d("Produtos", "Produtos = " + mList);
                    LeadsAdapter mAdapterCat = new LeadsAdapter(LeadsActivity.this, "Leads", mList, R.layout.section_header, R.layout.item_lead);
                    mAdapterCat.setmAdapterOnClickListener(LeadsActivity.this);
                    mAdapter.addSection(mAdapterCat);
                }
                HiddenProgressBar();
                mRecycler.setAdapter(mAdapter);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(@NonNull Call<List<Lead>> call, @NonNull Throwable t) {
                Log.d("Produto", "Produto ERRO = " + t.getMessage());
                HiddenProgressBar();
                swipeRefresh.setRefreshing(false);

            }
        });
    }

    /**
     * Raises page, sets isLoading and fetches that page; isLoading is cleared in every callback
     * path.
     */
    private void onNextPage() {
        ShowProgressBar();
        // The page number is raised before the request and rolled back on failure, so a failed
        // page is asked for again on the next scroll.
        ++page;
        isLoading = true;
        Retrofit retrofit = ServiceGenerator.retrofit();
        Lead_API mApi = retrofit.create(Lead_API.class);
        mApi.getLeads(ServiceGenerator.getHeaders(this), page).enqueue(new Callback<List<Lead>>() {
            @Override
            public void onResponse(@NonNull Call<List<Lead>> call, @NonNull Response<List<Lead>> response) {
                // A null body is handled like an error, so page is rolled back.
                if (response.body() != null && response.isSuccessful()) {
                    List<Lead> list = response.body();
                    // An empty page means the end of the list.
                    if (!list.isEmpty()) {
                        // Appending to mList and then calling notifyDataSetChanged redraws all
                        // rows, not just the new ones.
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    --page;
                }
                HiddenProgressBar();
                isLoading = false;
            }

            @Override
            public void onFailure(@NonNull Call<List<Lead>> call, @NonNull Throwable t) {
                --page;
                HiddenProgressBar();
                isLoading = false;
            }
        });
    }

    /**
     * Clears focus from the toolbar search field each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar_searchview).clearFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ServiceGenerator.hideKeyboardFrom(this);
        if (requestCode == FilterTagsProductActivity._REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                if (data.getExtras() != null) {
                    this.tags = (List<Integer>) data.getSerializableExtra("tags");
                    onRefresh();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The section argument is cast to Lead, so the adapter must pass the clicked Lead; putExtra
     * with a Lead compiles only because Lead is Serializable or Parcelable.
     */
    @Override
    public void onAdapterOnClickListener(View view, int position, Object section) {
        Lead lead = (Lead) section;
        Intent intent = new Intent(this, LeadActivity.class);
        intent.putExtra("lead", lead);
        startActivity(intent);
    }


    /**
     * The close button clears the text without submitting it (false), resets search and reloads
     * the list.
     */
    private void configureSearchView() {
        final SearchView searchView = findViewById(R.id.toolbar_searchview);
        searchView.setQueryHint(getResources().getString(R.string.do_a_text_search));
        searchView.clearFocus();
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                search = "";
                onRefresh();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        this.search = s;
        onRefresh();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }


    /**
     * Remove o Produto dos favoritos
     *
     * @param mApi    Produto_API: API que ira se conectar ao servidor
     * @param produto Produto: O Produto
     */

    private void RemoveFavorito(Produto_API mApi, final Produto produto) {
        // Sends the removal for produto.Id with the user's headers; neither callback acts on the
        // outcome.
        mApi.RemoveFavorite(ServiceGenerator.getHeaders(this), produto.Id).enqueue(new Callback<List<Produto>>() {
            @Override
            public void onResponse(@NonNull Call<List<Produto>> call, @NonNull Response<List<Produto>> response) {
            }

            @Override
            public void onFailure(@NonNull Call<List<Produto>> call, @NonNull Throwable t) {
            }
        });
    }


    /**
     * Adiciona o Produto aos favoritos
     *
     * @param mApi    Produto_API: API que ira se conectar ao servidor
     * @param produto Produto: O Produto
     */
    private void AddFavorito(Produto_API mApi, Produto produto) {
        // Sends the addition for produto.Id with the user's headers; neither callback acts on the
        // outcome.
        mApi.AddFavorite(ServiceGenerator.getHeaders(this), produto.Id).enqueue(new Callback<List<Produto>>() {
            @Override
            public void onResponse(@NonNull Call<List<Produto>> call, @NonNull Response<List<Produto>> response) {
            }

            @Override
            public void onFailure(@NonNull Call<List<Produto>> call, @NonNull Throwable t) {
            }
        });
    }
}
