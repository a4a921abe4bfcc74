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
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @see RecyclerView.Adapter
 */

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // List of provided data //
    public List<Usuario> mList;

    private Context mContext;
    public LayoutInflater mInflater;

    // For AdapterOnClickListener Interface as Listener background process //
    private AdapterOnClickListener mAdapterOnClickListener;

    // For OnBottomReachedListener Interface for listen event bottom scroll //
    private OnBottomReachedListener mOnBottomReachedListener;

    // Item types //
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;

    //For listening Scroll View //
    public boolean isLoading = true;
    public boolean isFromChat = false;

    // For ending the paging change //
    boolean hasNextPage = true;
    

    public MemberAdapter(Context context, List<Usuario> list){

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mList = list;

        if( mList == null ) {
            mList = new ArrayList<>();
            isLoading = false;
        }
        mList.add( new Usuario("","") );

        mContext = context;

    }

    
    /**
     * Method to implement a AdapterOnClickListener to provide
     * a responde for adapter action.
     * 
     * @see br.com.beltebex.project.Interface.AdapterOnClickListener
     * @param onAdapterOnClickListener Interface object;
     */
    public void setmAdapterOnClickListener(AdapterOnClickListener onAdapterOnClickListener){
        mAdapterOnClickListener = onAdapterOnClickListener;
    }

    
    /**
     * Method to implement a OnBottomReachedListener to provide
     * a responde for paging control.
     * 
     * @see br.com.beltebex.project.Interface.OnBottomReachedListener
     * @param onBottomReachedListener
     */
    public void setmOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener){
        mOnBottomReachedListener = onBottomReachedListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        View view;

        switch (viewType){

            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.item_usuario, parent, false);
                return new UsuarioViewHolder(view);

            case TYPE_LOADING:
                view = mInflater.inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);
        }

        return null;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Verify end of list for load more data (paging); a page already loading is not asked again //
        if( mList.size() - 1 == position && hasNextPage == true && ! isLoading ){
            // Call a listener to load more posts //
            mOnBottomReachedListener.onBottomScrollView();
            isLoading = true;
        }

        // The loading row is a Usuario as well, which is why fetching it here before the type
        // check is harmless.
        Usuario usuario = mList.get( position );

        if( holder instanceof UsuarioViewHolder ){

            UsuarioViewHolder user = (UsuarioViewHolder) holder;

            String cidade = "-";

            // The subtitle falls back from Empresa to Cargo to "-", but a non-empty Cidade always
            // wins over both.
            if( usuario.Empresa != null && ! usuario.Empresa.isEmpty() ) cidade = usuario.Empresa;
            else if ( usuario.Cargo != null && ! usuario.Cargo.isEmpty() ) cidade = usuario.Cargo;

            if( usuario.Cidade != null && ! usuario.Cidade.isEmpty() ) cidade = usuario.Cidade;

            // Define Action button from context //
            setContextActionButton(usuario, user.tv_action);

            user.tv_nome.setText(usuario.Nome);
            user.tv_cidade.setText(cidade);

            // Load thumb picture //
            Picasso.with(mContext)
                    .load(usuario.AvatarThumb)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(user.img_perfil);

            // In chat mode the action button is hidden after setContextActionButton has made it
            // visible, so this has to run after that call.
            if( isFromChat ) user.tv_action.setVisibility(View.GONE);

        }

        else if( holder instanceof LoadingViewHolder ){

            // Recycled loading rows keep their old visibility, so both branches must be set every
            // time.
            if( isLoading ) holder.itemView.setVisibility(View.VISIBLE);
            else holder.itemView.setVisibility(View.GONE);
        }

    }


    /**
     * Set the action button text and color from the friendship state of the user
     *
     * @param usuario user object;
     * @param action action button;
     */
    public void setContextActionButton(Usuario usuario, TextView action){

        action.setVisibility(View.VISIBLE);

        // Amigos is checked before Solicitado, so a user flagged as both shows the remove label.
        if( usuario.Amigos ) {
            action.setText(R.string.bt_remover);
            action.setTextColor(ContextCompat.getColor(mContext, R.color._25black));
        }

        else if( usuario.Solicitado ) {
            action.setText(R.string.bt_cancelar);
            action.setTextColor(ContextCompat.getColor(mContext, R.color._25black));
        }

        else {
            action.setText(R.string.bt_adicionar);
            action.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (isPositionBottom(position)){
            return TYPE_LOADING;
        }else{
            return TYPE_ITEM;
        }
    }

    /**
     * Return if argument position is bottom item position in list
     *
     * @param position current position in list;
     * @return boolean result;
     */
    private boolean isPositionBottom(int position){
        // The last position is always the loading row, so real items fill positions 0 to size
        // minus 2.
        return position == mList.size() - 1;
    }


    /**
     * Return the Usuario by position
     *
     * @param position;
     * @return Usuario object;
     */
    public Usuario getUsuario(int position){
        return mList.get(position);
    }


    /**
     * Method for add new content in list
     *
     * @param usuario user object;
     * @param position position in list;
     */
    public void addListItem(Usuario usuario, int position) {
        // The user goes in at the given position, which must lie before the loading row.
        mList.add( position, usuario );
        notifyItemInserted(position);
    }


    /**
     * Method for add new content in ArrayList
     *
     * @param usuarios new list object;
     */
    public void addList(List<Usuario> usuarios){

        // New users go in before the loading row at size minus 1, keeping it last. An empty page
        // ends paging for good, and only clearList can start it again.
        if (! usuarios.isEmpty() )
            mList.addAll(mList.size() - 1 , usuarios );
        else hasNextPage = false; //End page change //

        isLoading = false;
        notifyDataSetChanged();

    }


    /**
     * Remove all data in list
     */
    public void clearList(){
        // This replaces the list object, so a list the caller passed in is no longer updated. The
        // new empty user keeps the loading-row rule in place, and paging starts again.
        mList = new ArrayList<Usuario>();
        mList.add(new Usuario("",""));
        isLoading = true;
        hasNextPage = true;

        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return mList.size();
    }



    /**
     * ViewHolder class for MemberAdapter;
     */
    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome;
        public TextView tv_cidade;
        public TextView tv_action;

        public ImageView img_perfil;

        public UsuarioViewHolder(View itemView) {

            super(itemView);

            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_cidade = (TextView) itemView.findViewById(R.id.tv_cidade);
            tv_action = (TextView) itemView.findViewById(R.id.tv_action);

            img_perfil = (ImageView) itemView.findViewById(R.id.img_perfil);

            itemView.setOnClickListener(this);
            // The action button and the row share one handler, so the listener has to tell them
            // apart by the view it is given.
            tv_action.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (mAdapterOnClickListener != null)
                mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition());

        }

    }


    /**
     * Loading Progress view holder;
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
