package br.com.beltebex.project.Adapter;

import android.content.Context;

import br.com.beltebex.project.POJO.Notification;

import java.util.List;

/**
 * The user's notifications, each with its title and body; a tap reports the row's position.
 */
public class NotificationAdapter extends TextoAdapter<Notification> {

    public NotificationAdapter(Context context, List<Notification> list) {
        super(list);
    }

    @Override
    public void onBindViewHolder(TextoViewHolder holder, int position) {
        Notification notification = mList.get(position);
        holder.tv_titulo.setText(notification.title);
        holder.setDescricao(notification.body);
    }
}
