/*
 * Feeds the sectioned RecyclerView adapter one header plus one row per Agenda in mList; the
 * library reads the row count, asks for a holder per row, then binds with positions local to this
 * section. Taps on a row or its favourite icon go to the single listener from
 * setmAdapterOnClickListener, which must be set before any row is tapped.
 */
package br.com.beltebex.project.Section;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * Section of sessions under one header (the day or group the server keys them by). Each row shows
 * the times, title, type, place and favourite state of a session.
 */
public class AgendaSection extends StatelessSection {

    private SectionOnClickListener mAdapterOnClickListener;
    private Context mContext;
    private String mTitleSection;
    /**
     * Read on every bind and count, so its size is the section's row count; adding or removing
     * items needs an adapter notification to show.
     */
    public List<Agenda> mList;

    public AgendaSection(Context mContext, String title, List<Agenda> list, int headerResourceId, int itemResourceId) {
        // The library inflates headerResourceId for the header and itemResourceId for each row.
        super(headerResourceId, itemResourceId);
        mList = list;
        mTitleSection = title;
        this.mContext = mContext;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // The header layout must contain section_day, which shows the title given to the
        // constructor.
        TextView textSection = (TextView) holder.itemView.findViewById(R.id.section_day);
        textSection.setText(mTitleSection);
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new AgendaViewHolder(view);
    }

    /**
     * The listener gets the row's position in the whole sectioned adapter, the one its
     * notifyItemChanged takes, with the session; the favourite icon and the row share it, told
     * apart by the view.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position here is local to this section, 0 to mList.size() - 1.
        final Agenda item = mList.get(position);
        final AgendaViewHolder itemHolder = (AgendaViewHolder) holder;

        // getAdapterPosition is read at click time, so it reflects rows moved since binding, and
        // is NO_POSITION (-1) while the row is being removed.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(view, itemHolder.getAdapterPosition(), item);
            }
        };
        itemHolder.View.setOnClickListener(click);
        itemHolder.favorito.setOnClickListener(click);

        itemHolder.titulo.setText(item.Titulo);
        itemHolder.categoria.setText(item.Tipo);
        itemHolder.horarioInicio.setText(item.HorarioInicio);
        itemHolder.horarioFim.setText(item.HorarioTermino);
        // Set on every bind because holders are reused: favourites get the accent colour, others
        // grey.
        itemHolder.favorito.setColorFilter(ContextCompat.getColor(mContext, item.Favorito ? R.color.colorAccent : R.color.gray7373));

        // Both branches set visibility so a reused holder never keeps another session's place tag.
        if (item.Local != null && !item.Local.isEmpty()) {
            itemHolder.localTag.setVisibility(View.VISIBLE);
            itemHolder.localTag.setText(item.Local);
            // LocalColorHex must be a colour Color.parseColor accepts, such as #FF5722; null or
            // empty clears the tint so the background's own colour shows.
            itemHolder.localTag.setBackgroundTintList(item.LocalColorHex == null || item.LocalColorHex.isEmpty()
                    ? null : ColorStateList.valueOf(Color.parseColor(item.LocalColorHex)));
        } else {
            itemHolder.localTag.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each row view once when the holder is created, so binds only set values.
     */
    public class AgendaViewHolder extends RecyclerView.ViewHolder {
        public View View;
        public TextView titulo;
        public TextView categoria;
        public TextView horarioInicio;
        public TextView horarioFim;
        public TextView localTag;
        public ImageView favorito;

        public AgendaViewHolder(View view) {
            super(view);
            this.View = view;
            titulo = (TextView) view.findViewById(R.id.tv_titulo);
            categoria = (TextView) view.findViewById(R.id.tv_categoria);
            horarioInicio = (TextView) view.findViewById(R.id.tv_horarioInicio);
            horarioFim = (TextView) view.findViewById(R.id.tv_horarioFim);
            localTag = (TextView) view.findViewById(R.id.tag_confirm);
            favorito = (ImageView) view.findViewById(R.id.img_favorite);
        }
    }

    public void setmAdapterOnClickListener(SectionOnClickListener adapterOnClickListener) {
        this.mAdapterOnClickListener = adapterOnClickListener;
    }
}
