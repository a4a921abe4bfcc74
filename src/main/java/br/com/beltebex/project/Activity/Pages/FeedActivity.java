/*
 * Runs the main feed screen: it loads the posts into a Perfil_tab_feed fragment and the feed
 * categories into a horizontal strip, with both requests in flight at once. The flags
 * FETCHING_POSTS and FETCHING_FEED_CATEGORIES mark the pending requests. checkLoading keeps the
 * progress bar up while either flag is set. A non-empty category list makes the strip visible and
 * pushes the feed containers down. Tapping a category opens FeedCategoryActivity. A result with
 * request code 999 passes a like flag on to the feed fragment.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import br.com.beltebex.project.API.Feed_Category_API;
import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.Adapter.FeedCategoriesAdapter;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Interface.FeedAdapterListeners;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.FeedCategory;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Perfil_tab_feed;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedActivity extends AppBaseActivity implements FeedAdapterListeners{
    /**
     * Set to an empty list in the constructor so it is never null before categories arrive. It is
     * replaced by the response body.
     */
    private List<FeedCategory> mList;
    private RecyclerView mRecycler;
    private FeedCategoriesAdapter mAdapter;
    private View view;
    /**
     * Null until the first successful posts response. onStart and onActivityResult both act on it.
     */
    Perfil_tab_feed fragment;
    /**
     * Each flag is set to true just before its request is sent and cleared in both its success and
     * failure callbacks.
     */
    boolean FETCHING_POSTS = false;
    boolean FETCHING_FEED_CATEGORIES = false;

    public FeedActivity() {
        mList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_feed);
        fetchFeedCategories();
        fetchPosts();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the first start the posts are still loading, so fragment is null and nothing happens
        // here; onCreate has already fetched. On later restarts, such as returning from
        // FeedCategoryActivity, the timeline is refreshed and the category strip is rebuilt.
        if(fragment!=null){
            fragment.RefreshTimeline();
            fetchFeedCategories();
        }
    }

    /**
     * The bar is shown first and hidden only when neither flag is set. Example: if posts have
     * finished but categories are pending, the method returns at the second check and the bar
     * stays visible.
     */
    void checkLoading(){
        ShowProgressBar();
        if(FETCHING_POSTS) return;
        if(FETCHING_FEED_CATEGORIES) return;
        HiddenProgressBar();
    }

    private void fetchPosts() {
        FETCHING_POSTS = true;
        checkLoading();
        // Sends the fixed argument 1 along with the auth headers from ServiceGenerator.
        ServiceGenerator.retrofit(Publicacao.class).create(Publicacao_API.class).GetPosts(ServiceGenerator.getHeaders(this), 1)
                .enqueue(new Callback<List<Publicacao>>() {
                    @Override
                    public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {
                        List<Publicacao> posts = response.body();
                        // Both conditions are needed. A failed status or an empty body creates no
                        // fragment, but the flag is still cleared below.
                        if (response.isSuccessful() && posts != null) {
                            Authentication mAuth = Authentication.getAuthenticated(FeedActivity.this);
                            // Keeps the fragment in a field so onStart and onActivityResult can
                            // reach it later.
                            fragment = Perfil_tab_feed.newInstance(posts, mAuth.AllowFeed, true);
                            replaceFragment(fragment);
                        }
                        FETCHING_POSTS = false;
                        checkLoading();
                    }

                    @Override
                    public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                        Toast.makeText(FeedActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        FETCHING_POSTS = false;
                        checkLoading();
                    }
                });
    }

    /**
     * Left empty, so a subscribe button event does nothing on this screen.
     */
    @Override
    public void onSubscribeBtClick() {

    }

    private void fetchFeedCategories() {
        FETCHING_FEED_CATEGORIES = true;
        checkLoading();

        ServiceGenerator
                .retrofit(FeedCategory.class)
                .create(Feed_Category_API.class)
                .fetchFeedCategories(ServiceGenerator.getHeaders(this))
                .enqueue(new Callback<List<FeedCategory>>() {
                    @Override
                    public void onResponse(Call<List<FeedCategory>> call, Response<List<FeedCategory>> response) {
                        // Retrofit returns a null body for non-2xx responses. A null or empty list
                        // leaves the strip untouched.
                        if (response.body() != null && response.body().size() != 0) {
                            mList = response.body();
                            createRecyclerView();
                        }
                        FETCHING_FEED_CATEGORIES = false;
                        checkLoading();

                    }

                    @Override
                    public void onFailure(Call<List<FeedCategory>> call, Throwable t) {
                        FETCHING_FEED_CATEGORIES = false;
                        checkLoading();

                    }
                });
    }

    /**
     * setMargins takes pixels, so each container gets a 32 px top margin to sit below the
     * now-visible category strip.
     */
    private void enableFeedCategories() {
        // Exibe rv_feed_categories e atualiza as margens
        findViewById(R.id.rv_feed_categories).setVisibility(View.VISIBLE);

        FrameLayout rvFeed = (FrameLayout) this.findViewById(R.id.rv_feed);
        ViewGroup.MarginLayoutParams rvLayoutParams = (ViewGroup.MarginLayoutParams) rvFeed.getLayoutParams();
        rvLayoutParams.setMargins(0,32,0,0);
        rvFeed.setLayoutParams(rvLayoutParams);

        FrameLayout frameCard = (FrameLayout) this.findViewById(R.id.frame_card);
        ViewGroup.MarginLayoutParams frameCardLayoutParams = (ViewGroup.MarginLayoutParams) frameCard.getLayoutParams();
        frameCardLayoutParams.setMargins(0,32,0,0);
        frameCard.setLayoutParams(frameCardLayoutParams);

    }

    private void createRecyclerView(){
        enableFeedCategories();
        // Each successful category fetch builds a new layout manager and adapter for the same
        // RecyclerView.
        mRecycler = (RecyclerView) this.findViewById(R.id.rv_feed_categories);
        LinearLayoutManager mLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(mLayout);

        mAdapter = new FeedCategoriesAdapter(this, mList);
        mAdapter.setmAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Uses add rather than replace, so each call puts another fragment into the rv_feed container.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.add(R.id.rv_feed, fragment);
        // Allows the commit even when the response arrives after the activity's state has been
        // saved. The transaction may then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 is the only request code handled, and resultCode is not checked. The "like" extra is
        // forwarded to the fragment, while "id" is only logged.
        if(requestCode==999){
            Bundle bundle = data.getExtras();
            int id = bundle.getInt("id");
            boolean like = bundle.getBoolean("like");
            fragment.atualizaLista(like);
            Log.d("passgem", "id = "+id +" like = "+like);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAdapterOnClickListener(View view, int position, int viewId) {
        // getItem may return null, which the check guards against. The category goes into the
        // intent as a Serializable under "feedCategory", the key FeedCategoryActivity reads.
        FeedCategory category = mAdapter.getItem(position);
        if(category != null) {
            Intent intent = new Intent(this, FeedCategoryActivity.class);
            intent.putExtra("feedCategory", category);
            this.startActivity(intent);
        }
    }
}
