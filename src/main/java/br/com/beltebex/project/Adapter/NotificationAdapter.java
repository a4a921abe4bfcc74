package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.Notification;

import java.util.List;

/**
 * The user's notifications, each with its title and body; a tap reports the row's position.
 */
public class NotificationAdapter extends RecyclerView.Adapter<PollsAdapter.TextoViewHolder> {

    private List<Notification> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    public NotificationAdapter(Context context, List<Notification> list) {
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
        Notification notification = mList.get(position);
        holder.tv_titulo.setText(notification.title);
        holder.setDescricao(notification.body);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
