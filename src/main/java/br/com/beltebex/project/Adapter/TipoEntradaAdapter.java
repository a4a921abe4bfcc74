package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.EntranceType;

import java.util.List;

/**
 * Entrance types by name; a tap reports the row's position.
 */
public class TipoEntradaAdapter extends RecyclerView.Adapter<PollsAdapter.TextoViewHolder> {

    private List<EntranceType> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    public TipoEntradaAdapter(Context context, List<EntranceType> list) {
        this.mList = list;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public PollsAdapter.TextoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PollsAdapter.TextoViewHolder(parent, mAdapterOnClickListener);
    }

    @Override
    public void onBindViewHolder(PollsAdapter.TextoViewHolder holder, int position) {
        holder.tv_titulo.setText(mList.get(position).name);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
