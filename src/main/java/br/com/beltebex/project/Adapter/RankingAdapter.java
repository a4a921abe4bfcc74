/*
 * Binds ranking entries to item_ranking rows. The holder finds the position, name, points and
 * avatar views once, and each bind writes one entry's values as text. Rows follow the list's
 * order, but the displayed place comes from Colocacao rather than from the row index. Taps go to
 * the optional listener with the adapter position.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Ranking;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;

import java.util.List;

/**
 * User ranking: each row shows the position the server gives, the avatar, the name and the points.
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {

    private Context mContext;
    /**
     * The list is held by reference, so whoever changes it must notify the adapter.
     */
    private List<Ranking> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    public RankingAdapter(Context context, List<Ranking> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankingViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(RankingViewHolder holder, int position) {
        Ranking ranking = mList.get(position);

        // For example, Colocacao 3 shows "3˚": the number with the ˚ mark appended.
        holder.tv_posicao.setText(ranking.Colocacao + "˚");
        holder.tv_nome.setText(ranking.Nome);
        // For example, Pontos 120 shows "120 pts".
        holder.tv_pontos.setText(ranking.Pontos + " pts");
        ImageUtils.LoadImageByUrl(mContext, ranking.Avatar, holder.img_perfil);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class RankingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_posicao, tv_nome, tv_pontos;
        public ImageView img_perfil;

        public RankingViewHolder(View view) {
            super(view);
            tv_posicao = (TextView) view.findViewById(R.id.tv_posicao);
            tv_nome = (TextView) view.findViewById(R.id.tv_nome);
            tv_pontos = (TextView) view.findViewById(R.id.tv_pontos);
            img_perfil = (ImageView) view.findViewById(R.id.img_perfil);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing.
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(v, getAdapterPosition());
            }
        }
    }
}
