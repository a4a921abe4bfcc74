package br.com.beltebex.project.Adapter;

import android.content.Context;

import br.com.beltebex.project.Classes.Poll;

import java.util.List;

/**
 * The polls list: the same titled-link rows as PollsAdapter.
 */
public class EnqueteAdapter extends PollsAdapter {

    public EnqueteAdapter(Context context, List<Poll> list) {
        super(context, list);
    }
}
