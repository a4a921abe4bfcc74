/*
 * Shows the points history for one category as a paged list, with the category chosen by the
 * "type" intent extra. onCreate reads the type, binds the views, sets the icon and titles, then
 * requests page 1. Each response goes through fillData, which refreshes the totals and either
 * builds the list (page 1) or appends to it. When the adapter reports the end of the list,
 * onBottomScrollView raises the shared page counter and requests the next page with the same type.
 * The page field is the only state shared by the request, the response handler and the scroll
 * callback.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Adapter.PointsExtractAdapter;
import br.com.beltebex.project.Classes.MyPoints;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.POJO.PointsExtract;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's bottom-reached callback, which drives the paging.
 */
public class MyPointsCategoryActivity extends BaseActivity implements OnBottomReachedListener {

    ImageView pointIcon;
    TextView pointCategoryName;
    TextView currentPoints;
    TextView allPoints;
    LinearLayout emptyMessage;

    RecyclerView mRecycler;
    PointsExtractAdapter mAdapter;
    List<PointsExtract> mList;

    /**
     * Page number sent with each request. It starts at 1 and grows by one per bottom-reached
     * event, stepping back when that page's request fails; fillData treats 1 as the first load.
     */
    int page = 1;
    /**
     * True while a later page is being fetched, so reaching the bottom again asks for no other.
     */
    boolean isLoading = false;
    /**
     * Category key taken from the intent. It is reused for every page request and for choosing the
     * icon and titles.
     */
    String type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to load, so the screen closes before binding views or
        // making a request.
        if (this.getIntent().getStringExtra("type") != null) {
            this.type = this.getIntent().getStringExtra("type");
            // Views must be bound before fetchMyPoints, because its callback writes into them.
            constructor();
            fetchMyPoints(type, true);
        } else {
            this.finish();
        }
    }

    /**
     * pointIcon and pointCategoryName are found before setIcon runs, because setIcon writes to
     * both.
     */
    void constructor(){
        pointCategoryName = (TextView)findViewById(R.id.my_points);
        currentPoints = (TextView)findViewById(R.id.current_points);
        allPoints = (TextView)findViewById(R.id.all_points);
        pointIcon = (ImageView)findViewById(R.id.iv_point_category);
        setIcon(type);
        emptyMessage = (LinearLayout)findViewById(R.id.ll_empty_list_message);
    }

    void fillData(MyPoints myPoints){
        if(myPoints != null){
            // Both totals are overwritten on every page response, so the latest page decides the
            // numbers shown.
            this.currentPoints.setText(Integer.toString(myPoints.CurrentPoints));
            this.allPoints.setText(Integer.toString(myPoints.AllPoints));

            // Page 1 replaces the list and creates the adapter; later pages append through that
            // adapter. A later page therefore needs mAdapter to have been created by the page 1
            // response.
            if(page==1) {
                mList = myPoints.PointsExtracts;
                createRecyclerView(myPoints);
            }else {
                mAdapter.addList(myPoints.PointsExtracts);
            }
        }
    }

    /**
     * Maps each known type key to an icon, a screen title and a category label; a key with no
     * matching case leaves all three as they were. The fav_product case sets only the icon and the
     * title.
     */
    void setIcon(String type){
        switch (type){
            case "qrcode":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_qrcode));
                this.setTitle(R.string.menu_qrcode);
                pointCategoryName.setText(R.string.qrcode_points);
                break;
            case "match":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_contact));
                this.setTitle(R.string.contacts);
                pointCategoryName.setText(R.string.contacts_points);
                break;
            case "first_access":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_access));
                this.setTitle(R.string.hits);
                pointCategoryName.setText(R.string.hits_points);
                break;
            case "like":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_like));
                this.setTitle(R.string.likes);
                pointCategoryName.setText(R.string.likes_points);
                break;
            case "comment":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_comment));
                this.setTitle(R.string.comments);
                pointCategoryName.setText(R.string.comments_points);
                break;
            case "fav_partner":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_favorite));
                this.setTitle(R.string.sponsors);
                pointCategoryName.setText(R.string.sponsors_points);
                break;
            case "fav_product":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_favorite_1));
                this.setTitle(R.string.products);
                break;
            case "post":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_timeline));
                this.setTitle(R.string.posts);
                pointCategoryName.setText(R.string.posts_points);
                break;
            case "answer":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_quiz));
                this.setTitle(R.string.menu_quiz);
                pointCategoryName.setText(R.string.quizzes_points);
                break;
            case "manual_admin":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_organizer));
                this.setTitle(R.string.organizer);
                pointCategoryName.setText(R.string.organizer_points);
                break;
            case "ticket":
                pointIcon.setImageDrawable(getResources().getDrawable(R.drawable.ci_ico_gift));
                this.setTitle(R.string.codes);
                pointCategoryName.setText(R.string.codes_points);
                break;
        }
    }

    /**
     * showProgress shows the progress bar only for the first load, so scroll-triggered pages load
     * without it. Both callbacks hide it either way.
     */
    void fetchMyPoints(String type, boolean showProgress){
        if(showProgress)
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        retrofit2.Call<MyPoints> call = api.getMyPointsCategory(ServiceGenerator.getHeaders(this), page, type);
        call.enqueue(new Callback<MyPoints>() {
            @Override
            public void onResponse(retrofit2.Call<MyPoints> call, Response<MyPoints> response) {
                // A non-success response skips fillData and leaves the views unchanged (a later
                // page steps back); fillData itself ignores a null body.
                if(response.isSuccessful())
                    fillData(response.body());
                else if(page > 1)
                    page--;

                isLoading = false;
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<MyPoints> call, Throwable t) {
                if(page > 1)
                    page--;
                isLoading = false;
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the empty message when page 1 has no entries, otherwise the list. The adapter gets the
     * entries, the whole MyPoints object, and this activity as its bottom-reached listener.
     */
    void createRecyclerView(MyPoints myPoints){
        if(mList.isEmpty())
            emptyMessage.setVisibility(View.VISIBLE);
        else findViewById(R.id.rv_points_extract).setVisibility(View.VISIBLE);

        mRecycler = (RecyclerView) findViewById(R.id.rv_points_extract);
        mRecycler.setVisibility(View.VISIBLE);
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);

        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(llm);
        mAdapter = new PointsExtractAdapter(this, mList, myPoints, true);
        mAdapter.setOnBottomReachedListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Called by the adapter at the end of the list. For example, with page at 1 this requests page
     * 2, and fillData appends the result. While that request runs, further calls do nothing.
     */
    @Override
    public void onBottomScrollView() {
        if(isLoading)
            return;
        isLoading = true;
        this.page+=1;
        fetchMyPoints(this.type, false);
    }


    /**
     * Overrides the base-class hook with this screen's layout resource.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_points_category;
    }
}
