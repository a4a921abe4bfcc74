/*
 * Shows a category feed in a RecyclerView as one list with three row kinds: an optional header for
 * posting and subscribing, one row per post, and a loading footer. The header and footer are empty
 * Publicacao placeholders stored in mList itself, so positions, counts and view types all count
 * them. Binding a row near the end calls the bottom-reached listener so the caller can fetch more
 * posts and pass them to addList. Clicks on post rows and on the post area go to the
 * FeedAdapterListeners with the list position and view type. The subscribe methods change the
 * subscribing flag and feedCategory, then rebind everything so the header shows the new state.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Interface.FeedAdapterListeners;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.FeedCategory;
import br.com.beltebex.project.R;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * mList always holds the placeholders: [header placeholder only when NovaPostagem is true,
 * posts..., footer placeholder]. With three posts and a header, mList is [h, p1, p2, p3, f] and
 * getItemCount returns 5.
 */
public class FeedCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    private List<Publicacao> mList;
    private OnBottomReachedListener mOnBottomReachedListener;
    private FeedAdapterListeners mAdapterOnClickListener;

    private LayoutInflater mInflater;
    private boolean NovaPostagem;
    private FeedCategory feedCategory;
    /**
     * Together with postTexto, holds the draft post between header rebinds; postAreaFillData reads
     * both back into the header.
     */
    public Uri postImageUri;
    public String postTexto;

    /**
     * Read by the header's subscribeListener to choose between the loader and the button message;
     * set through subscribeRequest, subscribeSuccess and subscribeFailed.
     */
    public boolean subscribing = false;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;

    /**
     * Controls only whether the footer row is visible. It starts true unless the constructor is
     * given a null list, and setListAndClear sets it back to true.
     */
    public boolean isLoading = true;

    /**
     * The given list is used as it is, not copied, so the placeholders are added to the caller's
     * own list.
     */
    public FeedCategoryAdapter(Context context, List<Publicacao> list, boolean novaPostagem, FeedCategory feedCategory) {
        mList = list;
        this.feedCategory = feedCategory;

        // A null list means there are no posts, so the footer starts hidden.
        if (mList == null) {
            mList = new ArrayList<>();
            isLoading = false;
        }

        NovaPostagem = novaPostagem;
        if (NovaPostagem) {
            // The header placeholder goes at index 0, ahead of any posts already in the list.
            mList.add(0, new Publicacao());
        }

        // The footer placeholder is always added last; isPositionBottom depends on it being the
        // final element.
        mList.add(new Publicacao());

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

    }

    public void setmAdapterOnClickListener(FeedAdapterListeners mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    public void setmOnBottomReachedListener(OnBottomReachedListener mOnBottomReachedListener) {
        this.mOnBottomReachedListener = mOnBottomReachedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than the three constants returns null. getItemViewType never
        // produces such a type.
        if(viewType == TYPE_HEADER){
            //Inflating header view
            View itemView = mInflater.inflate(R.layout.item_feed_header, parent, false);
            return new HeaderViewHolder(itemView);
        }else if(viewType == TYPE_ITEM){
            //Inflating recycle view item layout
            View itemView = mInflater.inflate(R.layout.item_feed, parent, false);
            return new FeedViewHolder(itemView);
        }else if(viewType == TYPE_LOADING){
            //Inflating footer view
            View itemView = mInflater.inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(itemView);
        }else{
            //Returning null
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // For header and footer rows this is an empty placeholder object. Only FeedViewHolder
        // reads its fields.
        Publicacao mCurrentItem = mList.get(position);

        // With a header, the check fires when the footer row (size - 1) is bound. Without one, it
        // fires at size - 2, the last post. Example: [h, p1, p2, p3, f] fires at 4; [p1, p2, p3,
        // f] fires at 2. A listener must be set before the first bind, because it is called
        // without a null check.
        if(position == mList.size() - (NovaPostagem? 1 : 2)){
            mOnBottomReachedListener.onBottomScrollView();
        }

        // Every field below is set in both branches because holders are recycled. Without that,
        // one post's visibility or text would carry over to the next post shown in the same
        // holder.
        if (holder instanceof FeedViewHolder) {
            final FeedViewHolder feedViewHolder = (FeedViewHolder) holder;

            //CategoryTag
            if (mCurrentItem.TimelineCategory != null) {
                feedViewHolder.feedCategoryTag.setVisibility(View.VISIBLE);
                feedViewHolder.feedCategory.setText(mCurrentItem.TimelineCategory.Title);
            } else {
                feedViewHolder.feedCategoryTag.setVisibility(View.GONE);
            }

            //Descricao
            if (mCurrentItem.Mensagem != null && mCurrentItem.Mensagem.length() > 0) {
                feedViewHolder.Descricao.setVisibility(View.VISIBLE);
                String message = mCurrentItem.Mensagem.trim();

                if (mCurrentItem.Photo != null && !mCurrentItem.Photo.isEmpty()) {
                    feedViewHolder.Descricao.setMaxLines(50);
                    feedViewHolder.Descricao.setText(message);
                } else {
                    feedViewHolder.Descricao.setText(message);
                    feedViewHolder.Descricao.setMaxLines(50);
                }
                // LinkMovementMethod lets links in the message text be clicked.
                feedViewHolder.Descricao.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                feedViewHolder.Descricao.setVisibility(View.GONE);
            }
            
            //Informacoes Gerais
            if (mCurrentItem.Curtidas > 0 || mCurrentItem.Comentarios > 0) {
                feedViewHolder.info.setVisibility(View.VISIBLE);
                if (mCurrentItem.Curtidas > 0) {
                    feedViewHolder.icon_curtida.setVisibility(View.VISIBLE);
                    feedViewHolder.qtd_curtidas.setVisibility(View.VISIBLE);
                    feedViewHolder.qtd_curtidas.setText(String.valueOf(mCurrentItem.Curtidas));
                } else {
                    // INVISIBLE rather than GONE keeps the space these views take up inside info.
                    feedViewHolder.icon_curtida.setVisibility(View.INVISIBLE);
                    feedViewHolder.qtd_curtidas.setVisibility(View.INVISIBLE);
                }
                if (mCurrentItem.Comentarios > 0) {
                    feedViewHolder.qtd_comentarios.setVisibility(View.VISIBLE);
                    feedViewHolder.qtd_comentarios.setText(String.valueOf(mCurrentItem.Comentarios) + " comentários");
                } else {
                    feedViewHolder.qtd_comentarios.setVisibility(View.INVISIBLE);
                }
            } else {
                feedViewHolder.info.setVisibility(View.GONE);
            }

            //Interações
            if (mCurrentItem.Curtiu) {
                feedViewHolder.texto_curtir.setText(R.string.curtiu);
                feedViewHolder.texto_curtir.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                feedViewHolder.icon_curtir.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary));
            } else {
                feedViewHolder.texto_curtir.setText(R.string.curtir);
                feedViewHolder.texto_curtir.setTextColor(ContextCompat.getColor(mContext, R.color.gray6666));
                feedViewHolder.icon_curtir.setColorFilter(ContextCompat.getColor(mContext, R.color.gray6666));
            }

            //Nome
            if (mCurrentItem.Usuario != null) {
                feedViewHolder.Nome.setText(mCurrentItem.Usuario.Nome);
            } else {
                feedViewHolder.Nome.setText("");
            }

            //Horario
            feedViewHolder.Horario.setText(mCurrentItem.Data);

            //Foto de Perfil
            if (mCurrentItem.Usuario != null && mCurrentItem.Usuario.AvatarThumb != null && !mCurrentItem.Usuario.AvatarThumb.equals("")) {
                // Glide shows nopicture while loading and if the load fails.
                Glide.with(mContext)
                        .load(mCurrentItem.Usuario.AvatarThumb)
                        .placeholder(R.drawable.nopicture)
                        .error(R.drawable.nopicture)
                        .into(feedViewHolder.Perfil);
            } else {
                // Clearing cancels any Glide load still pending from this holder's previous post,
                // so that load cannot later replace the nopicture image.
                Glide.with(mContext).clear(feedViewHolder.Perfil);
                feedViewHolder.Perfil.setImageResource(R.drawable.nopicture);
            }

            //Imagem da publicação
            if (mCurrentItem.Photo != null && !mCurrentItem.Photo.isEmpty()) {
                // The share button only appears when the post has a photo. The play icon also
                // needs a video URL.
                feedViewHolder.bt_compartilhar.setVisibility(View.VISIBLE);
                feedViewHolder.ImagePublicacao.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(mCurrentItem.Photo)
                        .placeholder(R.drawable.nopicture)
                        .error(R.drawable.nopicture)
                        .into(feedViewHolder.ImagePublicacao);
                if (mCurrentItem.Video != null && !mCurrentItem.Video.isEmpty()){
                    feedViewHolder.ImagePlay.setVisibility(View.VISIBLE);
                }else {
                    feedViewHolder.ImagePlay.setVisibility(View.GONE);
                }
            } else {
                feedViewHolder.ImagePublicacao.setVisibility(View.GONE);
                feedViewHolder.ImagePlay.setVisibility(View.GONE);
                feedViewHolder.bt_compartilhar.setVisibility(View.GONE);
            }

        }else if(holder instanceof HeaderViewHolder) {

            ((HeaderViewHolder) holder).constructor();

        }else if(holder instanceof LoadingViewHolder){
            if (isLoading) {
                holder.itemView.setVisibility(View.VISIBLE);
            }else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The header type needs NovaPostagem; without it, position 0 is an ordinary post. The footer
     * check comes before the item default, so the last index is always TYPE_LOADING.
     */
    @Override
    public int getItemViewType(int position) {

        if(isPositionHeader(position) && NovaPostagem) {
            return TYPE_HEADER;
        }
        
        if(isPositionBottom(position))
            return TYPE_LOADING;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private boolean isPositionBottom(int position) {
        // The last index of mList is the footer placeholder, including when there are no posts.
        return position == mList.size() - 1;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Positions include the header placeholder when there is one, so index 0 may be an empty
     * Publicacao.
     */
    public Publicacao getItem(int position) {
        return mList.get(position);
    }

    /**
     * Rebuilds mList as [header?, posts..., footer] and shows the footer again. The list passed in
     * must not be null, because addAll would throw.
     */
    public void setListAndClear(List<Publicacao> list) {
        mList.clear();
        isLoading = true;

        if (NovaPostagem) {
            mList.add(new Publicacao());
        }

        mList.addAll(list);
        mList.add(new Publicacao());

        notifyDataSetChanged();
    }

    /**
     * New posts go just before the footer. Example: with size 5, the new posts are inserted at
     * index 4 and the footer moves to the end.
     */
    public void addList(List<Publicacao> list) {
        int position = mList.size() - 1;
        mList.addAll(position, list);
        notifyDataSetChanged();
    }

    /**
     * The item is inserted at position, which must lie after the header and before the footer.
     */
    public void addListItem(Publicacao publicacao, int position) {
        // notifyItemInserted animates only this row and does not rebind the others. A header that
        // shows the empty-feed message is not refreshed by this call.
        mList.add(position, publicacao);
        notifyItemInserted(position);
    }

    public void subscribeRequest(){
        subscribing = true;
        notifyDataSetChanged();
    }

    /**
     * The feedCategory passed in replaces the header's data. The header rebind then shows or hides
     * the post and subscribe areas to match it.
     */
    public void subscribeSuccess(FeedCategory feedCategory){
        subscribing = false;
        this.feedCategory = feedCategory;
        notifyDataSetChanged();
    }

    public void subscribeFailed(){
        subscribing = false;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one post row. All clickable children share the one onClick, which
     * sends the clicked view to the listener.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private LinearLayout feedCategoryTag;
        private TextView feedCategory;

        public ImageView Perfil;
        public TextView Nome, Horario, Descricao;
        public ImageView ImagePublicacao, ImagePlay, Opcoes;

        public LinearLayout bt_curtir, bt_comentar;
        public TextView texto_curtir;
        public ImageView icon_curtir;

        public RelativeLayout info;
        public TextView qtd_comentarios;
        public TextView qtd_curtidas;
        public ImageView icon_curtida;
        public LinearLayout bt_compartilhar;

        public FeedViewHolder(View view) {
            super(view);

            feedCategoryTag = (LinearLayout) view.findViewById(R.id.feed_category_tag);
            feedCategory = (TextView) view.findViewById(R.id.tv_feed_category);

            Perfil = (ImageView) view.findViewById(R.id.img_perfil);
            Nome = (TextView) view.findViewById(R.id.tv_nome);
            Horario = (TextView) view.findViewById(R.id.tv_horario);
            Descricao = (TextView) view.findViewById(R.id.tv_descricao);
            ImagePublicacao = (ImageView) view.findViewById(R.id.img_publicacao);
            ImagePlay = (ImageView) view.findViewById(R.id.img_play);
            Opcoes = (ImageView) view.findViewById(R.id.iv_opcoes);
            bt_curtir = (LinearLayout) view.findViewById(R.id.bt_curtir);
            texto_curtir = (TextView)view.findViewById(R.id.texto_curtir);
            icon_curtir = (ImageView)view.findViewById(R.id.icon_curtir);
            bt_comentar = (LinearLayout) view.findViewById(R.id.bt_comentar);


            info = (RelativeLayout) view.findViewById(R.id.ll_info);
            qtd_comentarios = (TextView) view.findViewById(R.id.tv_comentarios);
            qtd_curtidas = (TextView) view.findViewById(R.id.tv_curtidas);
            icon_curtida = (ImageView) view.findViewById(R.id.icon_curtida);
            bt_compartilhar = (LinearLayout) view.findViewById(R.id.bt_compartilhar);


            icon_curtida.setOnClickListener(this);
            qtd_curtidas.setOnClickListener(this);
            bt_compartilhar.setOnClickListener(this);
            qtd_comentarios.setOnClickListener(this);
            ImagePublicacao.setOnClickListener(this);
            Descricao.setOnClickListener(this);
            Perfil.setOnClickListener(this);
            Nome.setOnClickListener(this);
            Horario.setOnClickListener(this);
            Opcoes.setOnClickListener(this);
            bt_curtir.setOnClickListener(this);
            bt_comentar.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getPosition is the index in mList, header included, so the listener can look the
            // post up with getItem. mAdapterOnClickListener must have been set before any click.
            mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition(), getItemViewType());
        }
    }

    /**
     * Its views are looked up again on every bind through constructor, so header changes in
     * feedCategory or the draft take effect each time it is rebound.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView Perfil;
        EditText tb_descricao;
        LinearLayout bt_addFoto;
        TextView bt_publicar;
        ImageView Img_postagem, bt_removeImage;
        FrameLayout frame_post;

        LinearLayout btSubscribe;
        TextView feedStatus;
        TextView title;
        TextView openFeed;

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        void constructor(){
            // The post area appears only for subscribers of a category that allows posting. The
            // subscribe area appears only when the user is not subscribed and the category is not
            // private. Both areas may be hidden at once.
            if (feedCategory.Subscribed && feedCategory.AllowFeed) {
                postAreaConstructor();
                postAreaVisible(true);
            } else {
                postAreaVisible(false);
            }

            if (!feedCategory. Subscribed && !feedCategory.Private) {
                subscribeAreaConstructor();
                subscribeAreaVisible(true);
            } else {
                subscribeAreaVisible(false);
            }

            Log.d("test", "count" + getItemCount());

            // A count of 2 or less means the list holds only the header and footer placeholders,
            // so there are no posts and the empty-feed view is shown.
            if (getItemCount() <= 2) {

                itemView.findViewById(R.id.ll_empty_feed).setVisibility(View.VISIBLE);

                if (feedCategory.AllowFeed) {
                    itemView.findViewById(R.id.tv_first_post).setVisibility(View.VISIBLE);
                }

            } else {
                itemView.findViewById(R.id.ll_empty_feed).setVisibility(View.GONE);
            }
        }

        void postAreaConstructor() {
            Perfil = (ImageView) itemView.findViewById(R.id.iv_perfil);
            Img_postagem = (ImageView) itemView.findViewById(R.id.img_postagem);
            tb_descricao = (EditText) itemView.findViewById(R.id.tb_texto);
            bt_addFoto = (LinearLayout) itemView.findViewById(R.id.bt_addFoto);
            bt_publicar = (TextView) itemView.findViewById(R.id.bt_publicar);
            bt_removeImage = (ImageView) itemView.findViewById(R.id.bt_removeImagem);
            frame_post = (FrameLayout) itemView.findViewById(R.id.frame_post);

            bt_addFoto.setOnClickListener(this);
            bt_publicar.setOnClickListener(this);
            bt_removeImage.setOnClickListener(this);
            tb_descricao.setOnClickListener(this);
            frame_post.setOnClickListener(this);
            // With no key listener the EditText cannot be typed in. Taps on it reach onClick
            // instead, which passes them to the adapter listener.
            tb_descricao.setKeyListener(null);

            postAreaFillData();
        }

        void postAreaFillData() {
            // The avatar comes from Authentication for the logged-in user, not from any post.
            Picasso.with(mContext)
                    .load(Authentication.getAuthenticated(mContext).AvatarThumb)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(Perfil);

            // Both branches put the saved text back and place the cursor at its end. Only the
            // image preview and the remove button depend on whether an image Uri is stored.
            if (postImageUri != null) {
                tb_descricao.setText(postTexto);

                if (postTexto != null) {
                    tb_descricao.setSelection(postTexto.length());
                }

                bt_removeImage.setVisibility(View.VISIBLE);
                Img_postagem.setVisibility(View.VISIBLE);

                Picasso.with(mContext)
                        .load(postImageUri)
                        .into(Img_postagem);
            } else {
                tb_descricao.setText(postTexto);

                if (postTexto != null) {
                    tb_descricao.setSelection(postTexto.length());
                }

                // Clearing the bitmap stops a rebind without an image from still showing the
                // previous preview.
                Img_postagem.setImageBitmap(null);

                Img_postagem.setVisibility(View.GONE);
                bt_removeImage.setVisibility(View.GONE);
            }
        }

        void postAreaVisible(Boolean visible) {
            if (visible) {
                itemView.findViewById(R.id.card_postagem).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.card_postagem).setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The typed text is saved to postTexto before the click is forwarded, so the next
            // postAreaFillData can put the draft back.
            postTexto = tb_descricao.getText().toString();
            mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition(), getItemViewType());
        }

        void  subscribeAreaConstructor() {
            btSubscribe = itemView.findViewById(R.id.bt_subscribe);
            feedStatus = itemView.findViewById(R.id.tv_feed_status);
            title = itemView.findViewById(R.id.title);
            openFeed = itemView.findViewById(R.id.tv_open_feed);

            // Subscribe clicks go to onSubscribeBtClick, not to onAdapterOnClickListener, so no
            // position is passed for them.
            btSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterOnClickListener.onSubscribeBtClick();
                }
            });

            subscribeListener();
            subscribeAreaFillData();
        }

        void subscribeAreaFillData() {
            title.setText(feedCategory.Title);

            if (feedCategory.Private) {
                openFeed.setVisibility(View.GONE);
            } else {
                openFeed.setVisibility(View.GONE);
            }

            // Builds text such as the open or closed community label, then the member count, then
            // the members label. The choice depends only on Private.
            String open = mContext.getResources().getString(R.string.open_community) + " " + feedCategory.NumUsers + " ";
            String closed = mContext.getResources().getString(R.string.closed_community) + " " + feedCategory.NumUsers + " ";
            String status = feedCategory.Private ? closed : open;

            feedStatus.setText(status + mContext.getResources().getString(R.string.members));
        }

        void subscribeAreaVisible(Boolean visible) {
            if (visible) {
                itemView.findViewById(R.id.subscribe_area).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.subscribe_area).setVisibility(View.GONE);
            }
        }

        /**
         * While a subscribe request is running, the loader replaces the button message.
         * subscribeRequest and the success or failure calls switch it by rebinding.
         */
        void subscribeListener() {
            if (subscribing) {
                itemView.findViewById(R.id.bt_loader).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.bt_message).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.bt_loader).setVisibility(View.GONE);
                itemView.findViewById(R.id.bt_message).setVisibility(View.VISIBLE);
            }
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder{

        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
