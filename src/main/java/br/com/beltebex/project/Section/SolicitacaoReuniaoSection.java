/*
 * Provides one titled block of a sectioned RecyclerView listing Reuniao requests, each with its
 * user's name, avatar and accept and reject controls. StatelessSection inflates the layouts from
 * the ids given to the constructor. The header shows the title, and each row shows the meeting
 * title, time range and requester. Taps on the row, on aceitar or on recusar all go to one
 * SectionOnClickListener, which receives the tapped view, the position and the item.
 * setmAdapterOnClickListener must be called before any tap.
 */
package br.com.beltebex.project.Section;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Reuniao;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SolicitacaoReuniaoSection extends StatelessSection {

    /**
     * This is null until the setter runs. Each of the three click handlers calls it without a
     * check.
     */
    private SectionOnClickListener mAdapterOnClickListener;
    private Context mContext;
    private String mTitleSection;
    /**
     * Read live by the count and binding methods, so edits need an adapter notification to show.
     */
    public List<Reuniao> mList;

    /**
     * The item layout must provide every id used in ReuniaoViewHolder, and the header layout must
     * provide R.id.section_day.
     */
    public SolicitacaoReuniaoSection(Context mContext, String title , List<Reuniao> list, int headerResourceId, int footerResourceId) {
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
        // An empty list leaves only the header and footer visible.
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ReuniaoViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Reuniao item = mList.get(position);
        final ReuniaoViewHolder itemHolder = (ReuniaoViewHolder) holder;


        // Handlers are set again on each bind because holders are recycled, and each captures this
        // bind's position and item. The three handlers differ only in the view they pass.
        itemHolder.View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(itemHolder.View, position, item);
            }
        });

        // aceitar and recusar are TextViews acting as buttons. The listener tells them apart by
        // the view reference.
        itemHolder.aceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(itemHolder.aceitar, position, item);
            }
        });

        itemHolder.recusar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(itemHolder.recusar, position, item);
            }
        });

        itemHolder.titulo.setText(item.Title);
        // The two times are joined with " - ", so a start of 09:00 and an end of 10:00 show as
        // "09:00 - 10:00".
        itemHolder.horario.setText(item.StartTime + " - " + item.EndTime);
        // item.User is dereferenced here and again for the avatar, so a null user throws
        // NullPointerException.
        itemHolder.user.setText(item.User.Nome);

        // Picasso loads the avatar asynchronously into the holder's image. The placeholder covers
        // a recycled row while loading, and the error image replaces it if the load fails.
        Picasso.with(mContext)
                .load(item.User.AvatarThumb)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(itemHolder.img_perfil);

        // For Status 0 the title set above is overwritten as Date + " - " + Title. Any other
        // status keeps the plain title.
        if(item.Status == 0){
            itemHolder.titulo.setText(item.Date + " - " + item.Title);
        }
    }

    // Formats a dd/MM/yyyy date as a section label, or "HOJE" for today
    private String getDay(String data) {
        // Today is formatted with the same pattern and compared as a string, so only an exact
        // zero-padded match yields "HOJE". Otherwise the date is parsed and shown as day/month
        // plus the default-locale weekday, uppercased.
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
            // On a parse failure, the stack trace is printed and an empty string is returned.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Caches the row's views once per holder so binding only sets values and listeners.
     */
    public class ReuniaoViewHolder extends RecyclerView.ViewHolder {
        public View View;
        public TextView titulo;
        public TextView horario;
        public TextView user;
        public TextView aceitar;
        public TextView recusar;
        public ImageView img_perfil;

        public ReuniaoViewHolder(View view) {
            super(view);
            this.View = view;
            titulo    = (TextView) view.findViewById(R.id.tv_titulo);
            horario   = (TextView) view.findViewById(R.id.tv_horario);
            user      = (TextView) view.findViewById(R.id.tv_user);
            aceitar   = (TextView) view.findViewById(R.id.bt_aceitar);
            recusar   = (TextView) view.findViewById(R.id.bt_recusar);
            img_perfil = (ImageView) view.findViewById(R.id.img_perfil);
        }
    }

    /**
     * Replaces any previous listener. Bound rows use it on their next tap, since the handlers read
     * the field at click time.
     */
    public void setmAdapterOnClickListener(SectionOnClickListener adapterOnClickListener){
        this.mAdapterOnClickListener = adapterOnClickListener;
    }
}
