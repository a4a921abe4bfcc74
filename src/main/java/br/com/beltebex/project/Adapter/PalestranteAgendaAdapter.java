package br.com.beltebex.project.Adapter;

import android.content.Context;

import br.com.beltebex.project.Classes.Palestrante;

import java.util.List;

/**
 * The speakers of one session: the same rows as PalestranteAdapter.
 */
public class PalestranteAgendaAdapter extends PalestranteAdapter {

    public PalestranteAgendaAdapter(Context context, List<Palestrante> list) {
        super(context, list);
    }
}
