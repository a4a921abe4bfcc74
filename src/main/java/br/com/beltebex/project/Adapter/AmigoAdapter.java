/*
 * Shows a list of Solicitacao as user rows (name, city or company, avatar thumbnail) followed by
 * one trailing loading row. The last entry of mList is kept as an empty placeholder:
 * getItemViewType maps that last position to the loading type, and addList inserts each new page
 * just before it. showLoading toggles whether the footer is visible, and clearList resets the list
 * to only the placeholder. Taps on user rows are passed, with their adapter position, to the
 * listener given through setmAdapterOnClickListener, if any.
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

import java.util.ArrayList;
import java.util.List;

public class AmigoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public, so outside code may change it directly, but the last element must stay the footer
     * placeholder or the last real row is drawn as the loading view.
     */
    public List<Solicitacao> mList;
    public LayoutInflater mInflater;
    /**
     * Read only when binding the footer; it starts true, so the footer shows until
     * showLoading(false) is called.
     */
    public boolean isLoading = true;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;
    private Context mContext;
    private AdapterOnClickListener mAdapterOnClickListener;

    public AmigoAdapter(Context context, List<Solicitacao> mList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
        this.mContext = context;
        // A null list starts empty with loading off.
        if (this.mList == null) {
            this.mList = new ArrayList<>();
            isLoading = false;
        }
        // Appends the footer placeholder (to the caller's own list, if given), so addList can
        // insert before it; an empty Solicitacao is never bound as a user row.
        this.mList.add(new Solicitacao());
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // viewType comes from getItemViewType, so only these two values arrive; any other value
        // falls through to return null.
        switch (viewType) {
            case (TYPE_ITEM):
                view = mInflater.inflate(R.layout.item_usuario, parent, false);
                return new UsuarioViewHolder(view);

            case (TYPE_LOADING):
                view = mInflater.inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);
        }

        return null;
    }

    public void showLoading(boolean status) {
        isLoading = status;
        // Only the footer row is rebound.
        notifyItemChanged(mList.size() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Solicitacao mSolicitacao = mList.get(position);

        if (holder instanceof UsuarioViewHolder) {

            UsuarioViewHolder mViewHolder = (UsuarioViewHolder) holder;

            // The app name is the fallback when both city and company are null or empty; for
            // example, Cidade "" and Empresa "X" shows "X", and Cidade "Y" shows "Y" whatever
            // Empresa holds.
            String cidadeOuEmpresa = mContext.getString(R.string.app_name);

            if (mSolicitacao.Solicitante.Cidade != null && !mSolicitacao.Solicitante.Cidade.isEmpty()) {
                cidadeOuEmpresa = mSolicitacao.Solicitante.Cidade;
            } else if (mSolicitacao.Solicitante.Empresa != null && !mSolicitacao.Solicitante.Empresa.isEmpty()) {
                cidadeOuEmpresa = mSolicitacao.Solicitante.Empresa;
            }

            mViewHolder.tv_nome.setText(mSolicitacao.Solicitante.Nome);
            mViewHolder.tv_cidade.setText(cidadeOuEmpresa);

            // Picasso shows the nopicture drawable while loading and again if loading fails.
            Picasso.with(mContext)
                    .load(mSolicitacao.Solicitante.AvatarThumb)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(mViewHolder.img_perfil);

        } else if (holder instanceof LoadingViewHolder) {
            // GONE hides the footer without removing it from getItemCount, so the positions of the
            // other rows do not change.
            if (isLoading) {
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With three entries, positions 0 and 1 are user rows and position 2 is the loading row.
        return (isPositionBottom(position)) ? TYPE_LOADING : TYPE_ITEM;
    }

    private boolean isPositionBottom(int position) {
        return position == mList.size() - 1;
    }

    public Solicitacao getSolicitacao(int pos) {
        return mList.get(pos);
    }

    public void addList(List<Solicitacao> mList) {
        // tamanho is the footer's index; with size 4 the page is inserted at index 3, which pushes
        // the footer back to the end.
        int tamanho = this.mList.size() - 1;
        this.mList.addAll(tamanho, mList);
        // The whole list is rebound, not only the inserted range.
        notifyDataSetChanged();
    }

    public void clearList() {
        // A new list is made, so the list given to the constructor is no longer used or changed
        // from here on.
        mList = new ArrayList<>();
        mList.add(new Solicitacao());
        // The footer becomes visible again for the next load.
        isLoading = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count includes the footer placeholder.
        return this.mList.size();
    }

    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome;
        public TextView tv_cidade;
        public ImageView img_perfil;


        public UsuarioViewHolder(View itemView) {
            super(itemView);
            this.tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            this.tv_cidade = (TextView) itemView.findViewById(R.id.tv_cidade);
            this.img_perfil = (ImageView) itemView.findViewById(R.id.img_perfil);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes mList, so the listener can pass it to getSolicitacao.
            if (mAdapterOnClickListener != null)
                mAdapterOnClickListener.onAdapterOnClickListener(v, this.getPosition());
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }

}
