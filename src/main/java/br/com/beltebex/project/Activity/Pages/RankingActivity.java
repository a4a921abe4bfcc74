/*
 * Fetches the user ranking and shows the whole list in a RecyclerView. The first three entries
 * also fill the podium views at the top. Tapping a row opens UserProfileActivity for that user.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.Adapter.RankingAdapter;
import br.com.beltebex.project.Classes.Ranking;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingActivity extends AppBaseActivity implements AdapterOnClickListener {

    /**
     * Widgets
     */
    private RecyclerView mRecycler;
    private RankingAdapter mAdapter;
    private List<Ranking> mList;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_ranking);

        // The progress bar stays up until either callback of the ranking request hides it.
        ShowProgressBar();

        mRecycler  = (RecyclerView) findViewById(R.id.rv_ranking);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layout);
        mRecycler.setHasFixedSize(true);

        ServiceGenerator.retrofit().create(Ranking_API.class)
                .GetRanking(ServiceGenerator.getHeaders(this))
                .enqueue(new Callback<List<Ranking>>() {
                    @Override public void onResponse(Call<List<Ranking>> call, Response<List<Ranking>> response) {

                        if(response.isSuccessful()) {
                            // mList must be set before PrintFirstsRanking runs, because it reads
                            // the list's first three entries. Row taps also index this list.
                            mList = response.body();
                            mAdapter = new RankingAdapter(RankingActivity.this, mList);
                            mAdapter.setmAdapterOnClickListener(RankingActivity.this);
                            mRecycler.setAdapter(mAdapter);
                            // The podium is filled only after a successful response. On failure
                            // the podium keeps whatever the layout shows.
                            PrintFirstsRanking();
                        }

                        HiddenProgressBar();
                    }

                    @Override public void onFailure(Call<List<Ranking>> call, Throwable t) {
                        HiddenProgressBar();
                    }
                });
    }

    /**
     * Fills up to three podium slots from the start of mList, in server order. A shorter list
     * leaves the remaining slots untouched. For example, with 2 entries rank3 stays null and the
     * third avatar, name and points keep the layout's content.
     */
    private void PrintFirstsRanking() {
        /**
         * Widgets
         */
        RoundedImageView img_user1 = (RoundedImageView) findViewById(R.id.img_user_1);
        RoundedImageView img_user2 = (RoundedImageView) findViewById(R.id.img_user_2);
        RoundedImageView img_user3 = (RoundedImageView) findViewById(R.id.img_user_3);

        TextView tv_pontos1 = (TextView) findViewById(R.id.tv_pontos1);
        TextView tv_pontos2 = (TextView) findViewById(R.id.tv_pontos2);
        TextView tv_pontos3 = (TextView) findViewById(R.id.tv_pontos3);

        TextView tv_nome1 = (TextView) findViewById(R.id.tv_nome1);
        TextView tv_nome2 = (TextView) findViewById(R.id.tv_nome2);
        TextView tv_nome3 = (TextView) findViewById(R.id.tv_nome3);

        Ranking rank1 = null;
        Ranking rank2 = null;
        Ranking rank3 = null;

        // Each index is read only when the list is long enough, so 0 to 2 entries never cause an
        // out-of-bounds read.
        if(mList.size() > 0) rank1 = mList.get(0);
        if(mList.size() > 1) rank2 = mList.get(1);
        if(mList.size() > 2) rank3 = mList.get(2);

        if(rank1 != null) {
            ImageUtils.LoadImageByUrl(this, rank1.Avatar, img_user1);
            tv_nome1.setText(rank1.Nome);
            // The score is converted with String.valueOf so setText shows the number itself. If
            // Pontos is an int, passing it straight in would be read as a string resource id.
            tv_pontos1.setText(String.valueOf(rank1.Pontos));
        }

        if(rank2 != null) {
            ImageUtils.LoadImageByUrl(this, rank2.Avatar, img_user2);
            tv_nome2.setText(rank2.Nome);
            tv_pontos2.setText(String.valueOf(rank2.Pontos));
        }

        if(rank3 != null) {
            ImageUtils.LoadImageByUrl(this, rank3.Avatar, img_user3);
            tv_nome3.setText(rank3.Nome);
            tv_pontos3.setText(String.valueOf(rank3.Pontos));
        }

    }

    /**
     * The position indexes mList directly, the same list handed to the adapter. The user's UserId
     * goes to the profile screen under the "usuarioId" extra.
     */
    @Override public void onAdapterOnClickListener(View view, int position) {
        Ranking mRanking = mList.get(position);

        Intent it = new Intent(RankingActivity.this, UserProfileActivity.class);
        it.putExtra("usuarioId", mRanking.UserId);
        startActivity(it);
    }

}
