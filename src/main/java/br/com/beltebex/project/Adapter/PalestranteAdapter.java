/*
 * Binds a list of speakers to the shared people row. onCreateViewHolder inflates item_usuario, and
 * the holder looks up its views once. onBindViewHolder then fills the name, the role line and the
 * avatar for each position. Taps go to the optional listener set with setmAdapterOnClickListener,
 * with the position read at click time. The list is kept by reference, so changes to it only show
 * after a notify call.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Palestrante;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;

import java.util.List;

/**
 * Speakers in the people row (item_usuario): avatar, name, and role and company under it.
 */
public class PalestranteAdapter extends RecyclerView.Adapter<PalestranteAdapter.PalestranteViewHolder> {

    private Context mContext;
    private List<Palestrante> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    public PalestranteAdapter(Context context, List<Palestrante> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public PalestranteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PalestranteViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_usuario, parent, false));
    }

    @Override
    public void onBindViewHolder(PalestranteViewHolder holder, int position) {
        Palestrante palestrante = mList.get(position);

        // Role and company joined by " - ", or whichever of them is present.
        String cargo = palestrante.Cargo != null ? palestrante.Cargo : "";
        String empresa = palestrante.Empresa != null ? palestrante.Empresa : "";
        // The separator appears only when both parts have text. For example, Cargo "Diretor" and
        // Empresa "Loja" give "Diretor - Loja"; with Empresa null the line is just "Diretor", with
        // no dangling dash.
        String separador = !cargo.isEmpty() && !empresa.isEmpty() ? " - " : "";

        holder.tv_nome.setText(palestrante.Nome);
        holder.tv_cargo.setText(cargo + separador + empresa);
        ImageUtils.LoadImageByUrl(mContext, palestrante.Avatar, holder.img_perfil);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class PalestranteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_nome, tv_cargo;
        public ImageView img_perfil;

        public PalestranteViewHolder(View view) {
            super(view);
            tv_nome = (TextView) view.findViewById(R.id.tv_nome);
            // In this adapter the row's tv_cidade view carries the role and company line.
            tv_cargo = (TextView) view.findViewById(R.id.tv_cidade);
            img_perfil = (ImageView) view.findViewById(R.id.img_perfil);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored. During a layout change getAdapterPosition
            // can be RecyclerView.NO_POSITION (-1), and that value is passed on unchanged.
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(v, getAdapterPosition());
            }
        }
    }
}
