/*
 * Shows a paged, filterable list of products in a sectioned RecyclerView. onRefresh restarts at
 * page 1 with a new adapter, and onNextPage appends the following page when the scroll listener
 * sees the last row; both send the same filters: the tag ids chosen in FilterTagsProductActivity,
 * the submitted search text, the partner id and the menu key from the intent. A search submit, the
 * search close button, a filter result and pull-to-refresh all funnel into onRefresh. Tapping a
 * row opens ProdutoActivity with the whole product, and tapping its heart toggles the favorite
 * flag locally and on the server.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.beltebex.project.API.Produto_API;
import br.com.beltebex.project.Adapter.ProdutoAdapter;
import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProdutosActivity extends AppBaseActivity implements SectionOnClickListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until the first successful refresh; each refresh replaces it, and onNextPage appends to
     * it before notifying the adapter.
     */
    private List<Produto> mList;
    /**
     * Selected filter tag ids, sent with every page request; replaced only by an OK result from
     * the filter screen.
     */
    private List<Integer> tags = new ArrayList<>();

    private SectionedRecyclerViewAdapter mAdapter;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Stays null when the intent carries no "partner_id"; otherwise it holds that id as text.
     */
    private String partner_id = null;
    /**
     * One-based page number, reset to 1 by onRefresh.
     */
    private int page;
    /**
     * Overwritten in onCreate by the "variable" extra, which is null when that extra is absent.
     */
    private String menu_key = "";
    /**
     * True while a next-page request is pending, so further scroll events do not fire duplicate
     * requests.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_produtos);

        ShowProgressBar();
        configureSearchView();
        this.menu_key = getIntent().getStringExtra("variable");

        findViewById(R.id.iv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FilterTagsProductActivity.class);
                // The current selection goes out as "tagsFiltered"; the new one comes back in
                // onActivityResult.
                intent.putExtra("tagsFiltered", (Serializable) tags);
                startActivityForResult(intent, FilterTagsProductActivity._REQUESTCODE);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        mRecycler = (RecyclerView) findViewById(R.id.rv_produtos);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setHasFixedSize(true);
        mRecycler.addOnScrollListener(makeScrollListener());
        // -1 marks the extra as absent. Example: an extra of 7 becomes the string "7".
        if(getIntent().getIntExtra("partner_id", -1) != -1){
            int partner_id = getIntent().getIntExtra("partner_id", -1);
            Log.d("partner", "partner_id = " + partner_id);
            this.partner_id = partner_id + "";
        }

        // The first load runs here, after partner_id and menu_key are set, so it already uses
        // those filters.
        onRefresh();
    }

    private RecyclerView.OnScrollListener makeScrollListener(){
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mList is set only by a successful onRefresh, so it is null until the first page
                // arrives, and until then there is nothing to page.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecycler.getLayoutManager();
                if (mList == null) return;
                int totalItemCount = mList.size();

                // Fires when the last visible position plus one equals mList's size; with 20
                // products that means findLastVisibleItemPosition returns 19.
                if (!isLoading && totalItemCount == mLayoutManager.findLastVisibleItemPosition() + 1) {
                    onNextPage();
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);

        page = 1;
        // A fresh adapter on each refresh drops earlier sections and any appended pages.
        mAdapter = new SectionedRecyclerViewAdapter();

        Produto_API client = ServiceGenerator.retrofit().create(Produto_API.class);
        retrofit2.Call<List<Produto>> call = client.GetProdutos(ServiceGenerator.getHeaders(ProdutosActivity.this),
                page, tags, search, partner_id, menu_key);

        call.enqueue(new retrofit2.Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {

                if (response.isSuccessful()) {
                    mList = response.body();
                    Log.d("Produtos", "Produtos = " + mList);
                    ProdutoAdapter mProdutoAdapter = new ProdutoAdapter(ProdutosActivity.this, "Produtos", mList,
                            R.layout.section_header, R.layout.item_expositor);
                    mProdutoAdapter.setmAdapterOnClickListener(ProdutosActivity.this);
                    // The product list is the adapter's only section, titled "Produtos".
                    mAdapter.addSection(mProdutoAdapter);
                }
                HiddenProgressBar();
                // Attached even after a non-successful reply, in which case the list shows empty;
                // onFailure attaches nothing, so the adapter already on screen stays.
                mRecycler.setAdapter(mAdapter);

                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {
                Log.d("Produto", "Produto ERRO = " + t.getMessage());
                HiddenProgressBar();

                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void onNextPage() {
        // The page is advanced before the request and rolled back on failure, so the next scroll
        // asks for it again; an empty result keeps it.
        page++;
        // Cleared in both callbacks, whatever the outcome, so paging can resume.
        isLoading = true;

        Produto_API client = ServiceGenerator.retrofit().create(Produto_API.class);
        retrofit2.Call<List<Produto>> call = client.GetProdutos(ServiceGenerator.getHeaders(ProdutosActivity.this), page,
                tags, search, partner_id, menu_key);

        call.enqueue(new retrofit2.Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {

                if (response.body() != null && response.isSuccessful()) {
                    List<Produto> produtos = response.body();
                    if(!produtos.isEmpty()) {
                        mList.addAll(produtos);
                        // Only a non-empty page touches the UI.
                        HiddenProgressBar();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    page--;
                }
                isLoading = false;
            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {
                page--;
                isLoading = false;
                Log.d("teste", "onFailure: " + t);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the search field from holding focus when the screen comes back.
        findViewById(R.id.toolbar_searchview).clearFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ServiceGenerator.hideKeyboardFrom(this);
        // Only an OK result carrying extras replaces the tags and reloads; a cancel keeps the
        // current filter.
        if (requestCode == FilterTagsProductActivity._REQUESTCODE && resultCode == RESULT_OK && data.getExtras() != null) {
            tags = (List<Integer>) data.getSerializableExtra("tags");
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by the id of the clicked view: the heart toggles the favorite, and any other view
     * opens the detail page.
     */
    @Override
    public void onAdapterOnClickListener(View view, int position, Object item) {

        final Produto mProduto = (Produto) item;
        switch (view.getId()){
            case R.id.img_favorite:
                Produto_API client = ServiceGenerator.retrofit().create(Produto_API.class);
                ImageView img_favorite = (ImageView) view;
                // Same local-first toggle as on the detail page: the flag and tint change at once,
                // and the request's reply is ignored.
                if(mProduto.favorite){
                    mProduto.favorite = false;
                    RemoveFavorito(client, mProduto);
                    img_favorite.setColorFilter(ContextCompat.getColor(this, R.color.gray7373));
                }
                else {
                    mProduto.favorite = true;
                    AddFavorito(client, mProduto);
                    img_favorite.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                }
                break;
            default:
                Intent intent = new Intent(this, ProdutoActivity.class);
                // The product travels as a Serializable extra, so ProdutoActivity shows it without
                // fetching it again.
                intent.putExtra("produto", mProduto);
                startActivity(intent);
                break;
        }
    }

    /**
     * Null until the first submit; the close button sets it to an empty string.
     */
    private String search;

    private void configureSearchView() {
        final SearchView searchView = (SearchView) findViewById(R.id.toolbar_searchview);
        searchView.setQueryHint(getResources().getString(R.string.do_a_text_search));
        searchView.clearFocus();
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(this);

        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text without submitting it, then reloads with an empty search.
                searchView.setQuery("", false);
                search = "";
                onRefresh();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        onRefresh();
        // Returning false lets the SearchView also run its default handling of the submit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit updates the list.
        return false;
    }

    /**
     * Sends the remove request for item.Id; the callbacks are empty, so the result is not used.
     */
    private void RemoveFavorito(Produto_API client, Produto item) {
        retrofit2.Call<List<Produto>> call = client.RemoveFavorite(ServiceGenerator.getHeaders(ProdutosActivity.this), item.Id);
        call.enqueue(new retrofit2.Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {
            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the add request for item.Id; its result is not used either.
     */
    private void AddFavorito(Produto_API client, Produto item) {
        retrofit2.Call<List<Produto>> call = client.AddFavorite(ServiceGenerator.getHeaders(ProdutosActivity.this), item.Id);
        call.enqueue(new retrofit2.Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {
            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {

            }
        });
    }
}
