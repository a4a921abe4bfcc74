/*
 * Fetches the team ranking and shows it with RankingTeamAdapter, reusing the activity_ranking
 * layout and its podium views. The first three teams fill the podium, with each avatar painted as
 * a solid square in the team's Cor colour instead of a loaded image. No row click listener is
 * registered, so tapping a row does nothing here.
 */
package br.com.beltebex.project.Activity.Pages;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.Adapter.RankingTeamAdapter;
import br.com.beltebex.project.POJO.RankTeam;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingTeamActivity extends AppBaseActivity{

    /**
     * Widgets
     */
    private RecyclerView mRecycler;
    private RankingTeamAdapter mAdapter;
    private List<RankTeam> mList;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout as RankingActivity is used, so the podium and list view ids below
        // resolve to the same widgets.
        super.setContentView(R.layout.activity_ranking);

        ShowProgressBar();

        mRecycler  = (RecyclerView) findViewById(R.id.rv_ranking);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layout);
        mRecycler.setHasFixedSize(true);

        ServiceGenerator.retrofit().create(Ranking_API.class)
                .GetRankingTeam(ServiceGenerator.getHeaders(this))
                .enqueue(new Callback<List<RankTeam>>() {
                    @Override public void onResponse(Call<List<RankTeam>> call, Response<List<RankTeam>> response) {

                        if(response.isSuccessful()) {
                            // mList must be assigned before PrintFirstsRanking, which reads its
                            // first three entries.
                            mList = response.body();
                            mAdapter = new RankingTeamAdapter(RankingTeamActivity.this, mList);
                            mRecycler.setAdapter(mAdapter);
                            PrintFirstsRanking();
                        }

                        HiddenProgressBar();
                    }

                    @Override public void onFailure(Call<List<RankTeam>> call, Throwable t) {
                        HiddenProgressBar();
                    }
                });
    }

    /**
     * Fills up to three podium slots from the start of mList. Slots past the list's length keep
     * the layout's content, so a single team leaves slots two and three unchanged.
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

        RankTeam rank1 = null;
        RankTeam rank2 = null;
        RankTeam rank3 = null;

        // Each index is read only when the list is long enough, so short or empty lists are
        // handled without an out-of-bounds read.
        if(mList.size() > 0) rank1 = mList.get(0);
        if(mList.size() > 1) rank2 = mList.get(1);
        if(mList.size() > 2) rank3 = mList.get(2);

        if(rank1 != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for text it cannot parse. A 100x100 ARGB_8888 bitmap filled
            // with that colour then becomes the avatar image.
            int color = Color.parseColor(rank1.Cor);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);

            img_user1.setImageBitmap(bitmap);
            tv_nome1.setText(rank1.Titulo);
            // The score is converted with String.valueOf so setText shows the number itself rather
            // than treating an int as a resource id.
            tv_pontos1.setText(String.valueOf(rank1.Pontos));
        }

        if(rank2 != null) {
            int color = Color.parseColor(rank2.Cor);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);

            img_user2.setImageBitmap(bitmap);
            tv_nome2.setText(rank2.Titulo);
            tv_pontos2.setText(String.valueOf(rank2.Pontos));
        }

        if(rank3 != null) {
            int color = Color.parseColor(rank3.Cor);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);

            img_user3.setImageBitmap(bitmap);
            tv_nome3.setText(rank3.Titulo);
            tv_pontos3.setText(String.valueOf(rank3.Pontos));
        }

    }

}
