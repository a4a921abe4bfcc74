/*
 * Shows a team ranking in which each row gets its rank from its list position, along with the
 * team's points and a square avatar filled with the team's colour. The team flagged Dono is
 * highlighted with the accent background and white text. Row taps are forwarded with the view and
 * position to an optional AdapterOnClickListener, and getRanking lets the receiver look up the
 * tapped team.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.RankTeam;
import br.com.beltebex.project.R;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class RankingTeamAdapter extends RecyclerView.Adapter<RankingTeamAdapter.TeamViewHolder> {

    private Context mContext;
    public LayoutInflater mInflater;
    public List<RankTeam> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    public RankingTeamAdapter(Context context, List<RankTeam> data) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mList = data;
        this.mContext = context;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_ranking, parent, false);

        return new TeamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TeamViewHolder holder, final int position) {

        RankTeam rankTeam = mList.get(position);
        holder.tv_nome.setText(rankTeam.Titulo);

        // Rank is position plus one, so the first item reads "1˚" and points read like "120 pts".
        // The list order given by the caller is the ranking shown.
        holder.tv_pontos.setText(String.valueOf(rankTeam.Pontos) + " pts");
        holder.tv_posicao.setText(String.valueOf(position + 1) + "˚");

        // Both branches set every colour, so a recycled row does not keep another team's
        // highlight.
        if (rankTeam.Dono) {
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.tv_nome.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_pontos.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_posicao.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_nome.setTextColor(ContextCompat.getColor(mContext, R.color._74black));
            holder.tv_pontos.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.tv_posicao.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }

        // Cor must be a string Color.parseColor accepts, such as "#RRGGBB". The avatar is a 100 by
        // 100 bitmap of that single colour.
        int color = Color.parseColor(rankTeam.Cor);
        Bitmap avatar = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(color);
        holder.img_perfil.setImageBitmap(avatar);

    }

    public RankTeam getRanking(int position){
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class TeamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome;
        public TextView tv_posicao, tv_pontos;
        public RoundedImageView img_perfil;
        public View view;

        public TeamViewHolder(View view) {
            super(view);

            this.view = view;

            tv_nome = (TextView) view.findViewById(R.id.tv_nome);
            tv_posicao = (TextView) view.findViewById(R.id.tv_posicao);
            tv_pontos = (TextView) view.findViewById(R.id.tv_pontos);
            img_perfil = (RoundedImageView) view.findViewById(R.id.img_perfil);

            // The holder is its own click listener, attached once when it is created.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Clicks are ignored until a listener is set; the position is read at click time.
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }

    }
}
