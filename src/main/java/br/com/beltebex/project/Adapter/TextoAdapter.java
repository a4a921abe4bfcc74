/*
 * Shared base for simple text lists. It stores the items and the click listener, creates
 * TextoViewHolder rows, and leaves onBindViewHolder to subclasses. Subclasses fill the title and,
 * through setDescricao, the optional description. Each holder receives the listener when it is
 * created.
 */
package br.com.beltebex.project.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;

import java.util.List;

/**
 * A list shown as plain text rows (item_texto); a tap reports the row's position. Subclasses say
 * what each item shows.
 */
public abstract class TextoAdapter<T> extends RecyclerView.Adapter<TextoAdapter.TextoViewHolder> {

    public List<T> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    TextoAdapter(List<T> list) {
        this.mList = list;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public TextoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured when the holder is created. setmAdapterOnClickListener must
        // therefore be called before rows exist; holders made earlier keep the old listener or
        // null.
        return new TextoViewHolder(parent, mAdapterOnClickListener);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return mList.size();
    }

    /**
     * A plain text row (item_texto): a title and an optional description, hidden until set. The
     * whole row reports its clicks to the listener given.
     */
    public static class TextoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_titulo, tv_descricao;
        private AdapterOnClickListener mAdapterOnClickListener;

        public TextoViewHolder(ViewGroup parent, AdapterOnClickListener adapterOnClickListener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texto, parent, false));
            tv_titulo = (TextView) itemView.findViewById(R.id.tv_titulo);
            tv_descricao = (TextView) itemView.findViewById(R.id.tv_descricao);
            mAdapterOnClickListener = adapterOnClickListener;

            itemView.setOnClickListener(this);
        }

        public void setDescricao(String descricao) {
            tv_descricao.setText(descricao);
            // A null or empty description hides the view with GONE, so it takes no space. Any
            // other text shows the view again, undoing a hide left over from a previous bind of
            // the recycled row.
            tv_descricao.setVisibility(descricao != null && !descricao.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The holder uses its own copy of the listener, not the adapter's current one.
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(v, getAdapterPosition());
            }
        }
    }
}
