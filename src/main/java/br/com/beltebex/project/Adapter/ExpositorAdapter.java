/*
 * Renders one titled section of exhibitors in a sectioned RecyclerView: the header shows the
 * section title, and each item row shows an Expositor's name, its tags as colored chips, its logo
 * loaded through Picasso and a favorite heart tinted by the favorite flag. Taps on a row and on
 * its heart both go to one SectionOnClickListener, which gets the tapped view so it can tell the
 * two apart. That listener is set through setmAdapterOnClickListener, which must run before the
 * first tap.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;

import com.google.android.flexbox.FlexboxLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class ExpositorAdapter extends StatelessSection {

    private String mTitleSection;
    private Context mContext;

    private SectionOnClickListener mAdapterOnClickListener;
    public List<Expositor> mList;

    /**
     * sectionItem and sectionHeader are layout resources passed to StatelessSection; the item
     * layout must contain the views ExpositorViewHolder looks up, and the header layout must
     * contain a section_day TextView.
     */
    public ExpositorAdapter(Context context, String titleSection, List<Expositor> mList, int sectionItem, int sectionHeader) {
        super(sectionItem, sectionHeader);

        this.mList = mList;
        this.mTitleSection = titleSection;
        this.mContext = context;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        TextView day = holder.itemView.findViewById(R.id.section_day);
        day.setText(mTitleSection);
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ExpositorViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {

        // position indexes mList directly, and the listeners below capture this position and
        // Expositor, so a tap reports the item the row showed when it was last bound.
        final Expositor e = mList.get(position);
        final ExpositorViewHolder holder = (ExpositorViewHolder) baseHolder;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterOnClickListener.onAdapterOnClickListener(holder.itemView, position, e);
            }
        });

        holder.img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterOnClickListener.onAdapterOnClickListener(holder.img_favorite, position, e);
            }
        });

        holder.tv_nome.setText(e.Nome);

        inflateTags(e, holder);

        Picasso.with(mContext).load(e.LogoThumb)
                .placeholder(R.color.branco)
                .error(R.drawable.nopicture)
                .into(holder.img_logo);

        Log.d("favorite", "favorite = " + e.favorite);

        // SRC_IN keeps the icon's shape and replaces its color; both branches are needed because a
        // recycled holder may still carry the previous row's tint.
        if (e.favorite){
            holder.img_favorite.setColorFilter(ContextCompat.getColor(mContext, R.color.red_favorite), android.graphics.PorterDuff.Mode.SRC_IN);
        } else{
            holder.img_favorite.setColorFilter(ContextCompat.getColor(mContext, R.color.gray7373), android.graphics.PorterDuff.Mode.SRC_IN);
        }

    }

    private void inflateTags(Expositor e, ExpositorViewHolder holder) {

        final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled holders still hold the previous exhibitor's chips, so the box is cleared before
        // the null check, and an exhibitor without tags ends with an empty box.
        holder.flexboxLayout.removeAllViews();

        if (e.tags == null){
            return;
        }

        // One LayoutParams object is shared by every chip; its margins are raw pixels, 4 on top
        // and right and none on left and bottom.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT );

        ((LinearLayout.LayoutParams)lp).setMargins(0, 4, 4, 0);

        for (Tag t : e.tags) {

            TextView tv = (TextView) layoutInflater.inflate(
                    R.layout.tag_textview, null);

            int currentapiVersion = Build.VERSION.SDK_INT;
            // Background tint lists exist from Lollipop on, so older devices keep tag_textview's
            // own background. Color.parseColor throws IllegalArgumentException for a hexColor it
            // cannot parse.
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                tv.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(t.hexColor)));
            }
            tv.setText(t.name);
            tv.setLayoutParams(lp);

            holder.flexboxLayout.addView(tv);
        }
    }

    public void setmAdapterOnClickListener(SectionOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    public class ExpositorViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_nome;
        public FlexboxLayout flexboxLayout;
        public RoundedImageView img_logo;
        public ImageView img_favorite;

        public ExpositorViewHolder(View v) {
            super(v);

            tv_nome = v.findViewById(R.id.tv_nome);
            flexboxLayout = v.findViewById(R.id.flexboxLayout);

            img_logo = v.findViewById(R.id.img_logo);
            img_favorite = v.findViewById(R.id.img_favorite);
        }
    }
}
