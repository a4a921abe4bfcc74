package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.Curtida;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @see RecyclerView.Adapter
 */

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.UsuarioViewHolder> {

    public List<Curtida> mList; //List of provided data //
    private Context mContext;
    public LayoutInflater mInflater;

    //For AdapterOnClickListener Interface as Listener background process //
    private AdapterOnClickListener mAdapterOnClickListener;


    /**
     * Constructor for LikeAdapter
     *
     * @param context context;
     * @param list list of data;
     */
    public LikeAdapter(Context context, List<Curtida> list){
        // The inflater is taken once from the given context, and that same context is kept for
        // Picasso and for starting activities, so it has to be one that can start an activity.
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        mContext = context;
    }


    /**
     * Method to implement a AdapterOnClickListener to provide
     * a responde for adapter action.
     *
     * @see br.com.beltebex.project.Interface.AdapterOnClickListener
     * @param onAdapterOnClickListener Interface object;
     */
    public void setmAdapterOnClickListener(
            AdapterOnClickListener onAdapterOnClickListener)
    { mAdapterOnClickListener = onAdapterOnClickListener; }

    @Override
    public UsuarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_usuario, parent, false);
        return new UsuarioViewHolder(view);

    }


    @Override
    public void onBindViewHolder(UsuarioViewHolder holder, final int position) {

        // Return the object of current position //
        Curtida curtida = mList.get(position);

        holder.tv_nome.setText(curtida.Nome);
        // The second text view is named for a city, but in this adapter it shows the Data field of
        // the like.
        holder.tv_cidade.setText(curtida.Data);

        // Load thumb picture //
        Picasso.with(mContext)
                .load(curtida.Photo)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(holder.img_perfil);

    }


    /**
     * Return the Curtida by position
     *
     * @param position current position;
     * @return Curtida object;
     */
    public Curtida getCurtida(int position){
        return mList.get(position);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }



    /**
     * ViewHolder class for LikeAdapter;
     */
    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome;
        public TextView tv_cidade;

        public ImageView img_perfil;

        public UsuarioViewHolder(View itemView) {

            super(itemView);

            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_cidade = (TextView) itemView.findViewById(R.id.tv_cidade);
            img_perfil = (ImageView) itemView.findViewById(R.id.img_perfil);

            // Only the whole row is clickable; no child view gets its own listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The external listener is optional and runs before the profile screen opens; a click
            // always starts UserProfileActivity whether or not a listener is set.
            if (mAdapterOnClickListener != null)
                mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition());

            // Definition intent for new it, and yours attributes //
            Intent intent = new Intent(mContext, UserProfileActivity.class);
            // The profile opened is the one at the adapter position read when the click happens,
            // so a row that has been removed or moved opens the user now at that slot; UserId goes
            // out under the "usuarioId" extra key.
            intent.putExtra("usuarioId", mList.get(getAdapterPosition()).UserId );
            mContext.startActivity(intent);
        }

    }

}
