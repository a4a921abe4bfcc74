/*
 * Displays users as a RecyclerView list ending in a loading row: a blank Usuario is kept as the
 * last element, getItemViewType turns that position into the item_loading view, and isLoading
 * shows or hides it. addList and addListItem put users ahead of that footer, clearList starts over
 * with only the footer, and taps on a row or its action label reach an optional listener with the
 * position. Each row shows the name, a location or work line, a Picasso avatar and an action label
 * that reflects the friendship state, hidden when isFromChat is set.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UsuarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM =1;
    public static final int TYPE_LOADING =2;
    /**
     * Invariant: the last element is the blank footer user, so real users sit at indices 0 through
     * size minus 2.
     */
    public List<Usuario> mList;
    public LayoutInflater mInflater;
    private AdapterOnClickListener mAdapterOnClickListener;
    private Context mContext;
    /**
     * Read on every bind; rows bound while it is true have their action label hidden.
     */
    public boolean isFromChat = false;

    public UsuarioAdapter(Context context, List<Usuario> mListShow) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mList = mListShow;

        // A null list starts empty with isLoading false; either way a blank user is appended (to
        // the caller's own list, if given) as the footer.
        if(mList==null){
            this.mList = new ArrayList<>();
            // Even though isLoading is declared after the constructor, its initializer runs first,
            // so this assignment leaves it false for a null list.
            this.isLoading = false;
        }
        this.mList.add(new Usuario("",""));

        this.mContext = context;

    }

    /**
     * True when there is a request loading
     */
    public boolean isLoading = true;

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case TYPE_ITEM:

                v = mInflater.inflate(R.layout.item_usuario, parent, false);

                return new UsuarioViewHolder(v);

            case TYPE_LOADING:

                v = mInflater.inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(v);

        }

        // Only TYPE_ITEM and TYPE_LOADING come from getItemViewType, so this line is not reached
        // through it.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Read before the holder type is known; for the footer this is the blank user and is not
        // used.
        final Usuario item = mList.get(position);

        if (holder instanceof UsuarioViewHolder) {

            UsuarioViewHolder mHolder = (UsuarioViewHolder) holder;

            // The second line prefers city, then company, then role, then "-". Example: Cidade "",
            // Empresa "Acme" gives "Acme"; Cidade "Recife" wins over both.
            String empresa_descr = "-";

            if (item.Empresa != null && !item.Empresa.isEmpty()) {
                empresa_descr = item.Empresa;
            } else if (item.Cargo != null && !item.Cargo.isEmpty()) {
                empresa_descr = item.Cargo;
            }

            String cidade_descr = empresa_descr;

            if (item.Cidade != null && !item.Cidade.isEmpty()) {
                cidade_descr = item.Cidade;
            }

            // Set before the isFromChat check so the label reflects this user and can then be
            // hidden.
            setContextActionButton(item, mHolder.tv_action);

            mHolder.tv_nome.setText(item.Nome);
            mHolder.tv_cidade.setText(cidade_descr);

            Picasso.with(mContext)
                    .load(item.AvatarThumb)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(mHolder.img_perfil);


            if(isFromChat){
                mHolder.tv_action.setVisibility(View.GONE);
            }

        } else if (holder instanceof LoadingViewHolder) {

            // The footer shows or hides according to isLoading when it is bound, so a change to
            // isLoading needs that last row rebound.
            if (isLoading) {
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }

    }

    public void setContextActionButton(Usuario usuario, TextView context_bt){

        // Made visible on every bind because a recycled holder may have been hidden by an earlier
        // isFromChat bind.
        context_bt.setVisibility(View.VISIBLE);

        // Friendship is checked first, so a user with both Amigos and Solicitado set gets the
        // remove label; a pending request gets cancel, anyone else add. Only the add label uses
        // the accent colour, the other two use the dimmed one.
        if(usuario.Amigos){
            context_bt.setText(R.string.bt_remover);
            context_bt.setTextColor(ContextCompat.getColor(mContext, R.color._25black));
        }else if(usuario.Solicitado){
            context_bt.setText(R.string.bt_cancelar);
            context_bt.setTextColor(ContextCompat.getColor(mContext, R.color._25black));
        }else{
            context_bt.setText(R.string.bt_adicionar);
            context_bt.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer.
        return isPositionBottom(position) ? TYPE_LOADING : TYPE_ITEM;
    }

    private boolean isPositionBottom(int position) {
        // Example: with three users and the footer, size is 4 and only position 3 counts as the
        // bottom.
        return position==(mList.size()-1);
    }

    public Usuario getUsuario(int position) {
        return mList.get(position);
    }

    public void addListItem(Usuario usuario, int position) {
        // Inserts at the caller's position, which must lie before the footer.
        mList.add(position, usuario);
        // Announces just the inserted position, so existing rows are shifted rather than rebound.
        notifyItemInserted(position);
    }

    public void addList(List<Usuario> usuario_list) {
        // Inserts before the footer so it stays last.
        int position = mList.size()-1;
        mList.addAll(position, usuario_list);
        notifyDataSetChanged();

    }

    public void clearList() {
        // A new list replaces the old one instead of clearing it, so a list passed to the
        // constructor keeps its contents; isLoading becomes true so the new footer is visible.
        this.mList = new ArrayList<>();
        mList.add(new Usuario("",""));
        isLoading = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Counts the footer too, so with no users the adapter still reports one item.
        return mList.size();
    }

    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_nome, tv_cidade, tv_action;
        public ImageView img_perfil;

        public UsuarioViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_cidade = (TextView) itemView.findViewById(R.id.tv_cidade);
            tv_action = (TextView) itemView.findViewById(R.id.tv_action);
            img_perfil = (ImageView) itemView.findViewById(R.id.img_perfil);

            // Both the row and the action label use this holder as their click handler; the footer
            // row has none.
            itemView.setOnClickListener(this);
            tv_action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passing the clicked view lets the listener tell an action-label tap from a row tap,
            // for example to add or remove a friend.
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition());
            }
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
