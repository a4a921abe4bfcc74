package br.com.beltebex.project.Adapter;

import android.content.Context;

import br.com.beltebex.project.Classes.Poll;

import java.util.List;

/**
 * List of titled links; a tap reports the row's position.
 */
public class PollsAdapter extends TextoAdapter<Poll> {

    public PollsAdapter(Context context, List<Poll> list) {
        super(list);
    }

    @Override
    public void onBindViewHolder(TextoViewHolder holder, int position) {
        holder.tv_titulo.setText(mList.get(position).Titulo);
    }
}
