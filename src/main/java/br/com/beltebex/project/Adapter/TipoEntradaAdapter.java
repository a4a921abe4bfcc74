package br.com.beltebex.project.Adapter;

import android.content.Context;

import br.com.beltebex.project.POJO.EntranceType;

import java.util.List;

/**
 * Entrance types by name; a tap reports the row's position.
 */
public class TipoEntradaAdapter extends TextoAdapter<EntranceType> {

    public TipoEntradaAdapter(Context context, List<EntranceType> list) {
        super(list);
    }

    @Override
    public void onBindViewHolder(TextoViewHolder holder, int position) {
        holder.tv_titulo.setText(mList.get(position).name);
    }
}
