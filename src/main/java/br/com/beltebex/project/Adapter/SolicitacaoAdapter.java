/*
 * Shows a list of Solicitacao requests, each row with the requester's name, a one-line description
 * and an avatar loaded by Picasso. Row, accept and decline taps all go to one optional
 * AdapterOnClickListener along with the row position, so the receiver tells them apart by the view
 * it gets. getSolicitacao lets that receiver fetch the request at the reported position.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Solicitacao;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SolicitacaoAdapter extends RecyclerView.Adapter<SolicitacaoAdapter.ViewHolder> {

    public List<Solicitacao> mListShow;
    private boolean isLoading = false;
    public LayoutInflater mInflater;
    private AdapterOnClickListener mAdapterOnClickListener;
    /**
     * Kept for Picasso, which needs a Context to load the avatars.
     */
    private Context mContext;

    public SolicitacaoAdapter(Context context, List<Solicitacao> mListShow) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListShow = mListShow;
        this.mContext = context;

    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_solicitacao, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        final Solicitacao item = mListShow.get(position);

        // The description falls back in order: city, then company, then the literal "unavailable";
        // null and empty strings are both skipped. For example, Cidade "" with Empresa "X" shows
        // "X", and both empty shows "unavailable".
        String solicitanteDescr = "unavailable";

        if (item.Solicitante.Cidade != null && !item.Solicitante.Cidade.isEmpty()) {
            solicitanteDescr = item.Solicitante.Cidade;
        } else if (item.Solicitante.Empresa != null && !item.Solicitante.Empresa.isEmpty()) {
            solicitanteDescr = item.Solicitante.Empresa;
        }

        holder.tv_nome.setText(item.Solicitante.Nome);
        holder.tv_cidade.setText(solicitanteDescr);

        // The placeholder shows while the thumbnail loads and the error drawable replaces it if
        // the load fails, so a failed load still ends with the nopicture image.
        Picasso.with(mContext)
                .load(item.Solicitante.AvatarThumb)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(holder.img_perfil);


    }


    public Solicitacao getSolicitacao(int position) {
        return mListShow.get(position);
    }

    @Override
    public int getItemCount() {
        return mListShow.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_nome, tv_cidade;
        public ImageView img_perfil;
        /**
         * Typed as TextView, so the layout's accept and decline controls only need to be TextView
         * or a subclass of it.
         */
        public TextView bt_aceitar, bt_recusar;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_cidade = (TextView) itemView.findViewById(R.id.tv_cidade);
            img_perfil = (ImageView) itemView.findViewById(R.id.img_perfil);
            bt_aceitar = (TextView) itemView.findViewById(R.id.bt_aceitar);
            bt_recusar = (TextView) itemView.findViewById(R.id.bt_recusar);

            // One handler serves three views; v is the clicked view itself, which lets the
            // listener compare it with bt_aceitar or bt_recusar.
            itemView.setOnClickListener(this);
            bt_aceitar.setOnClickListener(this);
            bt_recusar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's current position, the same index getSolicitacao
            // expects.
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition());
            }
        }
    }
}
