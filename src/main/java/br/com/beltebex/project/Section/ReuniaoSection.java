/*
 * Provides one titled block of a sectioned RecyclerView, listing Reuniao entries under a header.
 * StatelessSection inflates the header, footer and item layouts from the ids given to the
 * constructor. This class fills the header with the title and each row with its title, times and a
 * confirmation tag. Taps on a row or on its favourite icon go to a single SectionOnClickListener,
 * which receives the tapped view, the position and the item. setmAdapterOnClickListener must be
 * called before the first tap, because the handlers call the listener without checking for null.
 */
package br.com.beltebex.project.Section;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Reuniao;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReuniaoSection extends StatelessSection {

    /**
     * This stays null until setmAdapterOnClickListener runs. A tap before then throws
     * NullPointerException.
     */
    private SectionOnClickListener mAdapterOnClickListener;
    private Context mContext;
    private String mTitleSection;
    /**
     * Both the count and the binding read this list directly, so changes show up once the adapter
     * is notified.
     */
    public List<Reuniao> mList;

    /**
     * The header layout must contain R.id.section_day, and the item layout must contain every id
     * looked up in ReuniaoViewHolder.
     */
    public ReuniaoSection(Context mContext, String title , List<Reuniao> list, int headerResourceId, int footerResourceId) {
        super(headerResourceId, footerResourceId);
        mList = list;
        mTitleSection = title;
        this.mContext     = mContext;

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        TextView textSection = (TextView) view.findViewById(R.id.section_day);
        textSection.setText(mTitleSection);
    }

    @Override
    public int getContentItemsTotal() {
        // The section's row count is the list size, so an empty list shows the header with no
        // rows.
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ReuniaoViewHolder(view);
    }

    /**
     * position indexes mList directly, so it is the index within this section, not within the
     * whole adapter.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Reuniao item = mList.get(position);
        final ReuniaoViewHolder itemHolder = (ReuniaoViewHolder) holder;


        // Handlers are reattached on every bind because holders are recycled, and each one
        // captures this bind's position and item. The listener tells a row tap from a favourite
        // tap by the view it receives.
        itemHolder.View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(itemHolder.View, position, item);
            }
        });

        itemHolder.favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(itemHolder.favorito, position, item);
            }
        });

        itemHolder.titulo.setText(item.Title);
        // The category is cleared on every bind so a recycled row never shows text left over from
        // a previous item.
        itemHolder.categoria.setText(" ");
        itemHolder.horarioInicio.setText(item.StartTime);
        itemHolder.horarioFim.setText(item.EndTime);

        // Status 0 gives the amber "awaiting confirmation" tag. Every other value, including
        // negatives, gives the green "Confirmed" tag.
        if(item.Status == 0){
            itemHolder.tag_confirm.setText("Aguardando confirmação");
            itemHolder.tag_confirm.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFBF00")));
        }else{
            itemHolder.tag_confirm.setText("Confirmado");
            itemHolder.tag_confirm.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#007000")));
        }
    }

    // Formats a dd/MM/yyyy date as a section label, or "HOJE" for today
    private String getDay(String data) {
        // Today is formatted with the same pattern and compared as text, so only an exact
        // zero-padded match returns "HOJE". Any other value is parsed and then shown as day/month
        // plus the weekday name in the default locale, uppercased.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat output = new SimpleDateFormat("dd/MM EEEE");
        try {
            if (input.format(c.getTime()).equals(data)) {
                return "HOJE";
            } else {
                Date date = input.parse(data);  // parse input
                return output.format(date).toUpperCase();  // format output
            }

        } catch (ParseException e) {
            // If parsing fails, the trace is printed and the method falls through to return an
            // empty label.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Looks up the row's views once per holder so later binds do not search the layout again.
     */
    public class ReuniaoViewHolder extends RecyclerView.ViewHolder {
        public View View;
        public TextView titulo;
        public TextView categoria;
        public TextView horarioInicio;
        public TextView horarioFim;
        public TextView localTag;
        public TextView tag_confirm;
        public ImageView favorito;

        public ReuniaoViewHolder(View view) {
            super(view);
            this.View = view;
            titulo = (TextView) view.findViewById(R.id.tv_titulo);
            categoria = (TextView) view.findViewById(R.id.tv_categoria);
            horarioInicio = (TextView) view.findViewById(R.id.tv_horarioInicio);
            horarioFim = (TextView) view.findViewById(R.id.tv_horarioFim);
            tag_confirm  = (TextView) view.findViewById(R.id.tag_confirm);
            favorito = (ImageView) view.findViewById(R.id.img_favorite);
        }
    }

    /**
     * Replaces any earlier listener. Rows that are already bound pick up the new one on their next
     * tap, because the handlers read this field when clicked.
     */
    public void setmAdapterOnClickListener(SectionOnClickListener adapterOnClickListener){
        this.mAdapterOnClickListener = adapterOnClickListener;
    }
}
