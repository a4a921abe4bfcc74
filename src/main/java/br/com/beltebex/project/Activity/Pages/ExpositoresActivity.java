/*
 * Lists Expositor entries in sections, one ExpositorAdapter per CategoriaExpositor inside a
 * SectionedRecyclerViewAdapter, loading them page by page. onRefresh resets to page 1 and rebuilds
 * mList and the adapter from the response. The scroll listener calls onNextPage when the last
 * adapter position becomes visible, and that page's categories are merged into mList by Id. Both
 * requests send the current tags and search values, so a filter result, a search submit and the
 * close button each call onRefresh. Taps on an item open ExpositorActivity with the serialized
 * Expositor, and taps on its favorite icon toggle it in place.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import br.com.beltebex.project.API.Expositor_API;
import br.com.beltebex.project.Adapter.ExpositorAdapter;
import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.POJO.CategoriaExpositor;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpositoresActivity extends AppBaseActivity implements SectionOnClickListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView mRecycler;
    private SectionedRecyclerViewAdapter mAdapter;
    private List<CategoriaExpositor> mList;
    /**
     * Number of the last page requested; onRefresh resets it to 1 and onNextPage raises it.
     */
    private int page;
    /**
     * Tag ids sent with every list request. The list starts empty and is replaced wholesale by the
     * FilterTagsActivity result.
     */
    private List<Integer> tags = new ArrayList<>();
    /**
     * Stays null until the first submit; the close button sets it to "" rather than null.
     */
    private String search;
    /**
     * Set only around next-page requests. onRefresh never reads or changes it.
     */
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_expositores);

        ShowProgressBar();
        configureSearchView();
        findViewById(R.id.iv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ExpositoresActivity.this, FilterTagsActivity.class);
                // The current selection goes to the filter screen; the cast relies on the field
                // being an ArrayList, which is Serializable.
                it.putExtra("tagsFiltered", (Serializable) tags);
                ExpositoresActivity.this.startActivityForResult(it, FilterTagsActivity._REQUESTCODE);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        mRecycler = (RecyclerView) findViewById(R.id.rv_expositores);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setHasFixedSize(true);
        mRecycler.addOnScrollListener(makeScrollListener());

        // The first load uses the same path as pull-to-refresh.
        onRefresh();
    }

    private RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycler.getLayoutManager();

                // one header per section plus its items
                int totalItemCount = mList.size();
                for (CategoriaExpositor item : mList
                ) {
                    totalItemCount += item.Expositores.size();
                }
                // Each section adds one header position plus its items, so sections of 3 and 5
                // items give 2 + 8 = 10 positions. When the last visible position is 9, 10 == 9 +
                // 1 and the next page is requested. The isLoading check prevents a second request
                // while one is in flight.
                if (!isLoading && totalItemCount == layoutManager.findLastVisibleItemPosition() + 1) {
                    onNextPage();
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        page = 1;
        // The field points to the new, empty adapter at once, but the RecyclerView keeps showing
        // the old one until setAdapter runs in onResponse.
        mAdapter = new SectionedRecyclerViewAdapter();

        Expositor_API api = ServiceGenerator.retrofit().create(Expositor_API.class);
        api.GetExpositores(mEndPoint, ServiceGenerator.getHeaders(this), page, tags, search).enqueue(new Callback<List<CategoriaExpositor>>() {
            @Override
            public void onResponse(Call<List<CategoriaExpositor>> call, Response<List<CategoriaExpositor>> response) {
                if (response.isSuccessful()) {
                    // mList is replaced rather than merged; onNextPage later merges further pages
                    // into this same list.
                    mList = response.body();
                    for (CategoriaExpositor item : response.body()
                    ) {
                        ExpositorAdapter mExpositorAdapter = new ExpositorAdapter(ExpositoresActivity.this, item.Categoria, item.Expositores, R.layout.section_header, R.layout.item_expositor);
                        mExpositorAdapter.setmAdapterOnClickListener(ExpositoresActivity.this);
                        mAdapter.addSection(mExpositorAdapter);
                    }
                }
                HiddenProgressBar();

                // Runs for unsuccessful responses too. In that case no sections were added, so the
                // list appears empty.
                mRecycler.setAdapter(mAdapter);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<CategoriaExpositor>> call, Throwable t) {
                HiddenProgressBar();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void onNextPage() {
        ShowProgressBar();
        // The page number goes up before the request and is rolled back on failure, so a failed
        // page is asked for again on the next attempt.
        page += 1;
        isLoading = true;
        Expositor_API api = ServiceGenerator.retrofit().create(Expositor_API.class);
        api.GetExpositores(mEndPoint, ServiceGenerator.getHeaders(this), page, tags, search).enqueue(new Callback<List<CategoriaExpositor>>() {
            @Override
            public void onResponse(Call<List<CategoriaExpositor>> call, Response<List<CategoriaExpositor>> response) {
                // The body is checked for null before the status is checked.
                if (response.body() != null && response.isSuccessful()) {
                    List<CategoriaExpositor> segments = response.body();

                    // An empty page changes nothing, but page keeps its increment, so the next
                    // scroll asks for the page after it.
                    if (!segments.isEmpty()) {
                        for (CategoriaExpositor category : segments) {
                            // merge into an existing section with the same id, otherwise add a new section
                            boolean isAdded = false;
                            for (int i = 0; i < mList.size(); i++) {
                                // Categories are matched by Id. A match appends the new items to
                                // the stored CategoriaExpositor's list, and no new section is
                                // created.
                                if (mList.get(i).Id == category.Id) {
                                    mList.get(i).Expositores.addAll(category.Expositores);
                                    isAdded = true;
                                    break;
                                }
                            }
                            if (!isAdded) {
                                mList.add(category);
                                ExpositorAdapter mExpositorAdapter = new ExpositorAdapter(ExpositoresActivity.this, category.Categoria, category.Expositores, R.layout.section_header, R.layout.item_expositor);
                                mExpositorAdapter.setmAdapterOnClickListener(ExpositoresActivity.this);
                                mAdapter.addSection(mExpositorAdapter);
                            }
                        }
                        // One full refresh after all merges, instead of one per category.
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A successful response with a null body also takes this branch.
                    page--;
                }
                // The loading flag and the progress bar are cleared on every outcome, an empty page
                // included, so that scrolling can trigger the next request.
                HiddenProgressBar();
                isLoading = false;
            }

            @Override
            public void onFailure(Call<List<CategoriaExpositor>> call, Throwable t) {
                page--;
                HiddenProgressBar();
                isLoading = false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops focus from the search field each time the screen comes back to the foreground.
        findViewById(R.id.toolbar_searchview).clearFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The keyboard is hidden for every result, whatever the request code.
        ServiceGenerator.hideKeyboardFrom(this);
        if (requestCode == FilterTagsActivity._REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK with no extras keeps the previous filter and does not reload.
                if (data.getExtras() != null) {
                    // The extra is read as a List of Integer with an unchecked cast.
                    tags = (List<Integer>) data.getSerializableExtra("tags");
                    onRefresh();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAdapterOnClickListener(View view, int pos, Object object) {
        Expositor mExpositor = (Expositor) object;
        if (view.getId() == R.id.img_favorite) {
            Expositor_API api = ServiceGenerator.retrofit().create(Expositor_API.class);
            ImageView img = (ImageView) view;
            // The same optimistic toggle as in ExpositorActivity. The outcome of the request is
            // never applied back to the flag or the icon.
            if (mExpositor.favorite) {
                mExpositor.favorite = false;
                RemoveFavorito(api, mExpositor);
                img.setColorFilter(ContextCompat.getColor(this, R.color.gray7373));
            } else {
                mExpositor.favorite = true;
                AddFavorito(api, mExpositor);
                img.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            }
        } else {
            Intent it = new Intent(this, ExpositorActivity.class);
            it.putExtra("expositor", mExpositor);
            startActivity(it);
        }

    }

    private void configureSearchView() {
        final SearchView searchview = (SearchView) findViewById(R.id.toolbar_searchview);
        searchview.setQueryHint(getResources().getString(R.string.do_a_text_search));
        searchview.clearFocus();

        // The listener set below replaces the close button's own click handling. It clears the
        // text itself with setQuery("", false), where false keeps the change from counting as a
        // submit, and then reloads with an empty search.
        ImageView closeButton = (ImageView) searchview.findViewById(R.id.search_close_btn);

        searchview.setOnQueryTextListener(this);


        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchview.setQuery("", false);
                search = "";
                onRefresh();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query replaces the search text and reloads from page 1.
        search = query;
        onRefresh();
        // Returning false leaves SearchView's own submit handling in place.
        return false;
    }

    /**
     * Typing alone does not filter; the search is applied only on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    /**
     * Fire-and-forget, like the copies in ExpositorActivity: both callbacks are empty.
     */
    private void RemoveFavorito(Expositor_API api, Expositor expositor) {
        api.RemoveFavorite(mEndPoint, ServiceGenerator.getHeaders(this), expositor.Id).enqueue(new Callback<List<Expositor>>() {
            @Override
            public void onResponse(Call<List<Expositor>> call, Response<List<Expositor>> response) {
            }

            @Override
            public void onFailure(Call<List<Expositor>> call, Throwable t) {
            }
        });
    }

    private void AddFavorito(Expositor_API api, Expositor expositor) {
        api.AddFavorite(mEndPoint, ServiceGenerator.getHeaders(this), expositor.Id).enqueue(new Callback<List<Expositor>>() {
            @Override
            public void onResponse(Call<List<Expositor>> call, Response<List<Expositor>> response) {
            }

            @Override
            public void onFailure(Call<List<Expositor>> call, Throwable t) {
            }
        });
    }

}
