/*
 * Provides one titled section of products for a sectioned RecyclerView. The header shows the
 * section title, and each row shows the product name, its tags as coloured chips, a remote image
 * and a favourite marker. Row taps and favourite-icon taps both go to the single
 * SectionOnClickListener, told apart by the view passed along with the position and product. The
 * caller must set that listener before rows are tapped.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.Interface.SectionOnClickListener;
import br.com.beltebex.project.R;

import com.google.android.flexbox.FlexboxLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class ProdutoAdapter extends StatelessSection{

    private Context mContext;
    private String mTitleSection;
    /**
     * Holds this section's items only; the position given to onBindItemViewHolder indexes this
     * list directly.
     */
    public List<Produto> mList;

    private SectionOnClickListener mAdapterOnClickListener;

    public ProdutoAdapter(Context mContext, String titulo, List<Produto> mList, int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);

        this.mList = mList;
        this.mTitleSection = titulo;
        this.mContext = mContext;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        TextView tv_title = (TextView) holder.itemView.findViewById(R.id.section_day);
        tv_title.setText(mTitleSection);
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ProdutoViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Produto p = mList.get(position);
        final ProdutoViewHolder layoutHolder = (ProdutoViewHolder) holder;
        layoutHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(holder.itemView, position, p);
            }
        });


        layoutHolder.img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(layoutHolder.img_favorite, position, p);
            }
        });

        layoutHolder.tv_nome.setText(p.Nome);

        inflateTags(p, layoutHolder);

        // Picasso shows the white colour while loading and the nopicture drawable if the load
        // fails.
        Picasso.with(mContext).load(p.MainImage)
                .placeholder(R.color.branco)
                .error(R.drawable.nopicture)
                .into(layoutHolder.img_logo);

        Log.d("favorite", "favorite = "+p.favorite);

        // Both branches set a filter, so a recycled row never keeps the previous product's colour.
        // SRC_IN paints the icon's shape in the chosen colour.
        if ( p.favorite ) {
            layoutHolder.img_favorite.setColorFilter(ContextCompat.getColor(mContext, R.color.red_favorite), PorterDuff.Mode.SRC_IN);
        } else {
            layoutHolder.img_favorite.setColorFilter(ContextCompat.getColor(mContext, R.color.gray7373), PorterDuff.Mode.SRC_IN);
        }

    }

    public class ProdutoViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_nome;
        public RoundedImageView img_logo;
        public ImageView img_favorite;
        public FlexboxLayout flexboxLayout;

        public ProdutoViewHolder(View v) {
            super(v);

            tv_nome = (TextView) v.findViewById(R.id.tv_nome);
            flexboxLayout = (FlexboxLayout) v.findViewById(R.id.flexboxLayout);
            img_logo = (RoundedImageView)v.findViewById(R.id.img_logo);
            img_favorite = (ImageView)v.findViewById(R.id.img_favorite);
        }
    }

    /**
     * Rebuilds the tag chips for one product. Clearing the flexbox first matters because holders
     * are reused, and chips from an earlier product would otherwise pile up. A null tag list
     * leaves the box empty; each tag yields one inflated TextView tinted by tintTag.
     */
    private void inflateTags(Produto produto, ProdutoViewHolder layoutHolder) {

        layoutHolder.flexboxLayout.removeAllViews();
        if (produto.tags == null) return;

        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One params object is shared by all chips. The margins are in pixels, giving 4 px above
        // and to the right of each chip.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        int leftMargin = 0;
        int topMargin = 4;
        int rightMargin = 4;
        int bottomMargin = 0;

        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        for (Tag tag: produto.tags) {
            // Inflating with a null parent drops the layout's own params, which is why
            // setLayoutParams is applied below.
            final TextView textView = (TextView) inflater.inflate(R.layout.tag_textview, null);

            //set color
            tintTag(textView, tag.hexColor);

            //set text
            textView.setText(tag.name);

            textView.setLayoutParams(layoutParams);

            layoutHolder.flexboxLayout.addView(textView);
        }

    }

    public void setmAdapterOnClickListener(SectionOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    /**
     * Tints a tag chip with the tag's colour. Below API 21, and for a missing or malformed
     * hexColor, the chip keeps its layout background.
     */
    public static void tintTag(View chip, String hexColor) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && hexColor != null) {
            try {
                chip.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(hexColor)));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
