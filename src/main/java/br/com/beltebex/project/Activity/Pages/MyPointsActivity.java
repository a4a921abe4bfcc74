/*
 * Shows the signed-in user's points statement as a paged list. onCreate first requests the point
 * categories and then, whatever that call returns, loads page 1 of the statement, so the
 * categories (or null) are known when the adapter is built. The first page creates the
 * RecyclerView and its adapter. Later pages come from the adapter's bottom-reached callback and
 * are appended through addList.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Adapter.PointsExtractAdapter;
import br.com.beltebex.project.Classes.MyPoints;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.POJO.PointCategory;
import br.com.beltebex.project.POJO.PointsExtract;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPointsActivity extends AppBaseActivity implements OnBottomReachedListener {

    RecyclerView mRecycler;
    PointsExtractAdapter mAdapter;
    List<PointsExtract> mList;
    /**
     * One-based page cursor sent with each statement request. fillData uses it to choose between
     * building the list and appending to it.
     */
    int page = 1;
    /**
     * Null until the categories request succeeds, and passed to the adapter as it stands.
     */
    public List<PointCategory> pointCategories;
    LinearLayout emptyMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_points);
        constructor();
        fetchCategories();
    }

    void constructor() {

        this.emptyMessage = (LinearLayout) findViewById(R.id.ll_empty_list_message);
    }

    void fillData(MyPoints myPoints) {
        // A successful response with a null body changes nothing.
        if (myPoints != null) {
            if (page == 1) {
                mList = myPoints.PointsExtracts;
                createRecyclerView(myPoints);
            }
            else{
                mList = myPoints.PointsExtracts;
                // Later pages go to the adapter created for page 1 instead of rebuilding the list.
                mAdapter.addList(myPoints.PointsExtracts);
            }
        }
    }

    /**
     * The first load passes true to show the full-screen progress bar; paging passes false. The
     * bar is hidden on every outcome.
     */
    void fetchMyPoints(final boolean loading) {
        if(loading)
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        ServiceGenerator.retrofit()
                .create(Usuario_API.class)
                .getMyPoints(ServiceGenerator.getHeaders(this), page)
                .enqueue(new Callback<MyPoints>() {
                    @Override
                    public void onResponse(Call<MyPoints> call, Response<MyPoints> response) {
                        if (response.isSuccessful()){
                            fillData(response.body());}
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<MyPoints> call, Throwable t) {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });
    }

    void fetchCategories(){
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        ServiceGenerator.retrofit(Usuario.class)
                .create(Usuario_API.class)
                .getMyPointsCategories(ServiceGenerator.getHeaders(this))
                .enqueue(new Callback<List<PointCategory>>() {
                    @Override
                    public void onResponse(Call<List<PointCategory>> call, Response<List<PointCategory>> response) {

                        // The statement is loaded after this call whatever happens, so a failed
                        // categories request only leaves pointCategories null.
                        if (response.isSuccessful()) {
                            pointCategories = response.body();
                            fetchMyPoints(true);
                        } else {
                            fetchMyPoints(true);
                        }
                    }
                    @Override
                    public void onFailure(Call<List<PointCategory>> call, Throwable t) {
                        fetchMyPoints(true);
                    }
                });
    }

    void createRecyclerView(MyPoints myPoints) {

        // An empty first page shows the empty message and keeps the list hidden; otherwise the
        // list is made visible.
        if(mList.isEmpty())
            emptyMessage.setVisibility(View.VISIBLE);
        else
            findViewById(R.id.rv_points_extract).setVisibility(View.VISIBLE);

        mRecycler = (RecyclerView) findViewById(R.id.rv_points_extract);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new PointsExtractAdapter(this, mList, myPoints, pointCategories);
        // This activity is the adapter's bottom-reached listener, which drives nextPage.
        mAdapter.setOnBottomReachedListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    void nextPage() {
        // Raised before the call so fetchMyPoints sends the next page. Example: after page 1, the
        // first bottom callback requests page 2 without the full-screen progress bar.
        page++;
        fetchMyPoints(false);
    }


    @Override
    public void onBottomScrollView() {
        nextPage();
    }
}
