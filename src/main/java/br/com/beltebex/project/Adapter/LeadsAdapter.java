/*
 * Shows one section of a sectioned RecyclerView listing leads, built on the StatelessSection class
 * of the sectioned adapter library. The header row shows the section title. Each lead row shows
 * the user's name, their city and state, and their avatar. A click on a lead row sends the row
 * view, its position and the Lead to a SectionOnClickListener that is set after construction.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Lead;
import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class LeadsAdapter extends StatelessSection {

    private Context mContext;
    public List<Lead> mList;
    private String mTitleSection;
    private SectionOnClickListener mAdapterOnClickListener;

    /**
     * header_res and item_res are the layout resources the section library inflates for the header
     * and for each lead row.
     */
    public LeadsAdapter(Context context, String titleSection, List<Lead> list, int header_res, int item_res) {
        super(header_res, item_res);
        mList = list;
        mTitleSection = titleSection;
        mContext = context;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((TextView) holder.itemView.findViewById(R.id.section_day)).setText(mTitleSection);
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new LeadsViewHolder(view);
    }

    /**
     * The position is relative to this section's leads, not to the whole RecyclerView, because it
     * indexes mList directly. lead.User must not be null.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Lead lead = mList.get(position);
        final LeadsViewHolder item = (LeadsViewHolder) holder;

        // The click listener is replaced on each bind and captures this bind's position and lead.
        // mAdapterOnClickListener must be set before any click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(item.itemView, position, lead);
            }
        });

        item.tv_nome.setText(lead.User.Nome);
        item.tv_descricao.setText(lead.User.Cidade + " - " + lead.User.UF);

        // Picasso shows a plain colour while loading and nopicture if the load fails.
        Picasso.with(mContext)
                .load(lead.User.Avatar)
                .placeholder(R.color.branco)
                .error(R.drawable.nopicture)
                .into(item.img_logo);
    }

    /**
     * Clears the product holder's flexbox first, so tags from an earlier bind never remain. A null
     * tag list leaves the flexbox empty.
     */
    private void inflateTags(Produto produto, ProdutoAdapter.ProdutoViewHolder holder){
        holder.flexboxLayout.removeAllViews();

        if(produto.tags == null) return;

        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each tag gets 4 px of top and right margin. One params
        // object is shared by all the tags.
        layoutParams.setMargins(0, 4, 4, 0);

        for (Tag t: produto.tags) {
            TextView tv_tag = (TextView) inflater.inflate(R.layout.tag_textview, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Color.parseColor throws IllegalArgumentException if hexColor is not a colour
                // string it can parse. The tint is applied only on Lollipop and later.
                tv_tag.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(t.hexColor)));
            }

            tv_tag.setText(t.name);

            tv_tag.setLayoutParams(layoutParams);

            holder.flexboxLayout.addView(tv_tag);
        }
    }

    public void setmAdapterOnClickListener(SectionOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    public class LeadsViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_nome;
        public TextView tv_descricao;
        public RoundedImageView img_logo;

        public LeadsViewHolder(View view) {
            super(view);

            tv_nome = (TextView) view.findViewById(R.id.tv_nome);
            tv_descricao = (TextView) view.findViewById(R.id.tv_descricao);
            img_logo = (RoundedImageView) view.findViewById(R.id.img_logo);
        }
    }
}
