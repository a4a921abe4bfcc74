/*
 * Feeds a RecyclerView that shows one post and then its comments, loading older comments page by
 * page. Every row comes from the single comments list, which is changed in place. Index 0 is a
 * blank Comentario for the post header, and real comments follow it. While more pages may exist, a
 * blank Comentario at the end marks the loading row. Binding that last row calls the
 * OnBottomReachedListener. addComments then either inserts the next page before the loader, or on
 * an empty page removes the loader and stops paging, while addComment puts a new comment right
 * under the header.
 */
package br.com.beltebex.project.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.Activity.Pages.ImagePostActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Activity.Pages.VideoPostActivity;
import br.com.beltebex.project.Classes.Comentario;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.Interface.PostOnClickListener;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ResponseUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComentarioAdapter extends RecyclerView.Adapter<ComentarioAdapter.ItemHolder> {

    /**
     * The constructor keeps the caller's list reference and inserts into it, so the header and
     * loader placeholders also appear in the caller's list.
     */
    private List<Comentario> comments;
    public LayoutInflater mInflater;
    private OnBottomReachedListener onBottomReachedListener;
    private PostOnClickListener postOnClickListener;
    private Publicacao mPublicacao;
    private Context context;
    /**
     * Stays null until a HeaderHolder has been created, because only the header's fillData assigns
     * it.
     */
    private View loadComentarios;

    /**
     * View type codes; the values only need to differ from one another.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_COMMENT = 2;
    private final int TYPE_LOADER = 3;

    /**
     * Read only when a loader row is bound: false hides that row. Changing it does not rebind the
     * row by itself.
     */
    public boolean isLoading = false;
    /**
     * Once false, the last position is treated as an ordinary comment and no more bottom callbacks
     * fire. After construction, only an empty page in addComments sets it false.
     */
    private boolean hasNextPage = true;

    /**
     * The list must be non-null and mutable. Example: a list of 3 comments becomes [header, c1,
     * c2, c3, loader] with size 5. An empty list becomes [header] with hasNextPage false, so there
     * is no loader and no fetch is requested.
     */
    public ComentarioAdapter(Context context, List<Comentario> comments, Publicacao post){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.comments = comments;
        this.context = context;
        this.mPublicacao = post;
        this.comments.add(0, new Comentario());

        // This check runs after the header insert, so a size above 1 means at least one real
        // comment was passed in.
        hasNextPage = (comments.size() > 1 );//se houver mais do que um comentario, comecar a exibir o loader iniciar a busca por mais
        if(hasNextPage){
            this.comments.add( new Comentario()); //o item loader eh adicionado na ultima posicao do array
        }
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public void setPostOnClickListener(PostOnClickListener listener){
        this.postOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Position 0 wins even when it is also the last position. Example: with size 5 and hasNextPage
     * true, position 4 is TYPE_LOADER, and after paging ends the same position becomes
     * TYPE_COMMENT.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return TYPE_HEADER;
        } else if( isBottomReached(position) && hasNextPage ) {
            return TYPE_LOADER;
        }
        return TYPE_COMMENT;
    }

    /**
     * Any type other than loader or header gets the comment layout. The HeaderHolder also fills
     * itself while it is being created.
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_LOADER:
                View layoutLoader = mInflater.inflate(R.layout.item_loading, parent, false);
                return new LoaderHolder(layoutLoader);

            case TYPE_HEADER:
                View layoutHeader = mInflater.inflate(R.layout.item_comment_header, parent, false);
                return new HeaderHolder(layoutHeader);

            default:
                View layoutComment = mInflater.inflate(R.layout.item_comentario, parent, false);
                return new CommentHolder(layoutComment);
        }
    }

    /**
     * The bottom test uses the position, so it matches exactly the case where getItemViewType
     * returns TYPE_LOADER. The listener is called without a null check, so
     * setOnBottomReachedListener must be called before a loader row can be bound.
     */
    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        // For the header and loader rows this is a blank placeholder Comentario, which their
        // holders do not read.
        Comentario comentario = comments.get(position);

        //Se o item que sera mostrado eh o loader e existir paginas para serem carregadas, avisa o listener para buscar mais
        if( isBottomReached(position) && hasNextPage ){
            onBottomReachedListener.onBottomScrollView();
        }

        //exibir conteudo da publicacao original
        if(holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).fillData();
        }

        //exibir o comentario
        if(holder instanceof CommentHolder) {
            ((CommentHolder) holder).fillData(comentario);
        }

        //Ocultar o Loader caso nao esteja carregando
        if(holder instanceof LoaderHolder) {
            // When isLoading is false the row is set to GONE; when it is true, the row's
            // visibility is left as it is.
            if(!isLoading){
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for the last index. The list is never empty, because the header placeholder is
     * always present.
     */
    private boolean isBottomReached(int position){
        return position == comments.size() -1;
    }

    /**
     * Inserting at index 1 puts the newest comment directly under the header. A null comment is
     * ignored. Example: [header, loader] has size 2, so the "load comments" view is hidden and the
     * list becomes [header, new, loader].
     */
    public void addComment(Comentario comentario){
        if(comentario != null) {
            // A size of 2 or less means only the header plus, at most, one more element, so no
            // real comment is shown yet. loadComentarios is assigned by every header bind.
            if( comments.size() <= 2 ){ //se nao houver comentarios e houver outro elemento no array, isto eh, o "load more" (loadComentarios), ocultar esse elemento
                loadComentarios.setVisibility(View.GONE);
            }
            comments.add(1, comentario);
            notifyItemInserted(1);
        }
    }

    /**
     * Relies on the loader being the last element. Example: [header, c1, loader] gives lastIndex
     * 2, and a page of 2 becomes [header, c1, a, b, loader] with two items inserted at index 2. An
     * empty page removes index 2 and ends paging, while null changes nothing.
     */
    public void addComments(List<Comentario> itens) {
        int lastIndex = comments.size() - 1;//ultimo item do array
        if (itens != null ) {
            if(!itens.isEmpty()){
                comments.addAll(lastIndex, itens);
                notifyItemRangeInserted(lastIndex, itens.size());
            }else{
                hasNextPage = false;
                comments.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }
    }

    /**
     * Common base type so the adapter can be declared with a single holder class; it adds no
     * members.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the item_loading layout. Its only binding is the visibility set in onBindViewHolder.
     */
    public static class LoaderHolder extends ItemHolder{
        public LoaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner, non-static class, so it reads the adapter's mPublicacao, context, comments and
     * postOnClickListener and writes loadComentarios.
     */
    public class HeaderHolder extends ItemHolder{
        private ImageView profile;
        private ImageView postImage;
        private ImageView playImage;
        private ImageView likeIcon;
        private ImageView likeIconButton;
        private TextView amountComments;
        private TextView amountLikes;
        private TextView name;
        private TextView schedule;
        private TextView description;
        private LinearLayout info;
        private TextView likeText;

        /**
         * fillData runs here and again in onBindViewHolder, so the header is filled both when
         * created and on each bind.
         */
        HeaderHolder(View itemView) {
            super(itemView);

            constructor();

            fillData();
        }

        /**
         * Looks up the views and wires the two click listeners once per holder. The like click
         * calls postOnClickListener directly, so that listener must be set before the user taps.
         */
        void constructor() {
            this.description = (TextView)itemView.findViewById(R.id.tv_descricao);
            this.name = (TextView)itemView.findViewById(R.id.tv_nome);
            this.schedule = (TextView)itemView.findViewById(R.id.tv_horario);
            this.profile = (ImageView) itemView.findViewById(R.id.img_perfil);
            this.postImage = (ImageView)itemView.findViewById(R.id.img_publicacao);
            this.playImage = (ImageView)itemView.findViewById(R.id.img_play);
            this.info = (LinearLayout)itemView.findViewById(R.id.ll_info);
            this.amountComments = (TextView)itemView.findViewById(R.id.tv_comentarios);
            this.amountLikes = (TextView)itemView.findViewById(R.id.tv_curtidas);
            this.likeIcon = (ImageView)itemView.findViewById(R.id.icon_like);
            this.likeIconButton = (ImageView)itemView.findViewById(R.id.icon_curtir);
            this.likeText = (TextView)itemView.findViewById(R.id.texto_curtir);
            LinearLayout bt_curtir = (LinearLayout)itemView.findViewById(R.id.bt_curtir);

            //Ao clicar na imagem, abrir a activity de imagem
            postImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOpenImage();
                }
            });

            //Ao clicar em curtir.
            bt_curtir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postOnClickListener.like();
                }
            });
        }

        /**
         * mPublicacao.Usuario must be non-null, because its name and avatar are read without
         * checks.
         */
        void fillData(){

            //Exibir a descricao apenas se houver mensagem
            if(mPublicacao.Mensagem != null && mPublicacao.Mensagem.length() > 0) {
                description.setText(mPublicacao.Mensagem);
                description.setMovementMethod(LinkMovementMethod.getInstance());
            }else{
                description.setVisibility(View.GONE);
            }

            fillLikes();

            name.setText(mPublicacao.Usuario.Nome);
            schedule.setText(mPublicacao.Data);

            Glide.with(context)
                    .load(mPublicacao.Usuario.AvatarThumb)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(profile);

            // The photo decides whether the image area shows at all. The play icon appears on top
            // of it only when a video also exists, and with no photo both are hidden even if Video
            // is set.
            if(mPublicacao.Photo != null && !mPublicacao.Photo.isEmpty()) {
                postImage.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(mPublicacao.Photo)
                        .placeholder(R.drawable.nopicture)
                        .error(R.drawable.nopicture)
                        .into(postImage);

                if (mPublicacao.Video != null && !mPublicacao.Video.isEmpty()) {
                    playImage.setVisibility(View.VISIBLE);
                }else{
                    playImage.setVisibility(View.GONE);
                }
            }else{
                postImage.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
            }

            // Hides the "load comments" view when real comments exist. With a loader, that means a
            // size above 2 (header, comment, loader); without one, a size above 1. The view is
            // kept in loadComentarios, so addComment can hide it later, even after the loader is
            // removed.
            loadComentarios = this.itemView.findViewById(R.id.load_comentarios);
            if(hasNextPage){
                if(comments.size() > 2){
                    this.itemView.findViewById(R.id.load_comentarios).setVisibility(View.GONE);
                }
            }else{
                if(comments.size() > 1){ //sem loader, apenas o header vazio existe no array; se houver mais elementos, ocultar
                    this.itemView.findViewById(R.id.load_comentarios).setVisibility(View.GONE);
                }
            }
        }

        /**
         * The info row shows when either count is above zero; otherwise the whole row is GONE.
         * Inside the row, a zero count uses INVISIBLE and keeps its space. Example: Curtidas 0 and
         * Comentarios 3 show the row with the like icon and count invisible, and the text "3 "
         * plus the plural string.
         */
        void fillLikes(){
            if( mPublicacao.Curtidas  > 0 || mPublicacao.Comentarios > 0 ){
                //Existem curtidas ou comentarios para exibir
                info.setVisibility(View.VISIBLE);

                // Re-set on every fill. A tap on the like count forwards to showWhoLiked.
                amountLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postOnClickListener.showWhoLiked();
                    }
                });

                if(mPublicacao.Curtidas > 0) {
                    likeIcon.setVisibility(View.VISIBLE);
                    amountLikes.setVisibility(View.VISIBLE);
                    amountLikes
                            .setText(String.valueOf(mPublicacao.Curtidas));
                }else{
                    likeIcon.setVisibility(View.INVISIBLE);
                    amountLikes.setVisibility(View.INVISIBLE);
                }

                //Existem comentarios para exibir
                if(mPublicacao.Comentarios > 0){
                    amountComments.setVisibility(View.VISIBLE);
                    // Exactly 1 picks R.string.comment; 2 or more pick R.string.comments.
                    if(mPublicacao.Comentarios == 1){
                        amountComments
                                .setText(mPublicacao.Comentarios + " " + context.getResources().getString(R.string.comment));
                    }else{
                        amountComments
                                .setText(mPublicacao.Comentarios + " " + context.getResources().getString(R.string.comments));
                    }
                }else{
                    amountComments.setVisibility(View.INVISIBLE);
                }
            }else{
                //Nao existem curtidas nem comentarios para serem exibidos
                info.setVisibility(View.GONE);
            }

            // Curtiu sets the like button's label and tint: the primary color when liked, gray
            // otherwise.
            if(mPublicacao.Curtiu) {
                this.likeText.setText(R.string.curtiu);
                this.likeText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                this.likeIconButton.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
            }else{
                this.likeText.setText(R.string.curtir);
                this.likeText.setTextColor(ContextCompat.getColor(context, R.color.gray6666));
                this.likeIconButton.setColorFilter(ContextCompat.getColor(context, R.color.gray6666));
            }
        }

        /**
         * context is cast to Activity for both launches, so it must be one. A video takes
         * precedence over the image, using the same test as the play icon.
         */
        void handleOpenImage(){
            if(mPublicacao.Video != null && !mPublicacao.Video.isEmpty()){
                //caso o post tenha video, abri o video em uma nova activity
                VideoPostActivity.launch((Activity) context, postImage, mPublicacao);
            }else{
                //caso contrario a imagem
                ImagePostActivity.launch((Activity) context, postImage, mPublicacao);
            }
        }
    }

    /**
     * Binds one comment row. As the popup's OnMenuItemClickListener, it also receives the options
     * menu choice.
     */
    public class CommentHolder extends ItemHolder implements PopupMenu.OnMenuItemClickListener {

        private ImageView img_perfil;
        private ImageView commentPhoto;
        private ImageView commentOptions;
        private TextView tv_nome;
        private TextView tv_data;
        private TextView tv_mensagem;
        private TextView sendingMessage;
        private TextView deletingMessage;
        private LinearLayout commentCell;

        CommentHolder(View itemView) {
            super(itemView);

            commentCell  = (LinearLayout) itemView.findViewById(R.id.comment_cell);
            tv_nome  = (TextView)itemView.findViewById(R.id.tv_nome);
            tv_data  = (TextView)itemView.findViewById(R.id.tv_data);
            tv_mensagem  = (TextView)itemView.findViewById(R.id.tv_mensagem);
            img_perfil = (ImageView)itemView.findViewById(R.id.img_perfil);
            commentPhoto  = (ImageView)itemView.findViewById(R.id.iv_comment_photo);
            commentOptions = (ImageView)itemView.findViewById(R.id.iv_comment_options);
            deletingMessage = (TextView)itemView.findViewById(R.id.tv_deleting);
            sendingMessage = (TextView)itemView.findViewById(R.id.tv_sending);

            // The comment is looked up by the holder's position at click time, not at bind time.
            commentPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getPosition();
                    Comentario item = comments.get(position);
                    ImagePostActivity.launch((Activity)context, commentPhoto, item.Image);
                }
            });

            commentOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup(view);
                }
            });

            // Both the avatar and the name open UserProfileActivity with the author's Id under the
            // "usuarioId" extra.
            img_perfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    final Comentario c  = comments.get(position);
                    Intent profileIntent = new Intent(context,
                            UserProfileActivity.class);
                    profileIntent.putExtra("usuarioId", c.Usuario.Id);
                    context.startActivity(profileIntent);
                }
            });

            tv_nome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    final Comentario c  = comments.get(position);
                    Intent profileIntent = new Intent(context,
                            UserProfileActivity.class);
                    profileIntent.putExtra("usuarioId", c.Usuario.Id);
                    context.startActivity(profileIntent);
                }
            });
        }

        /**
         * Authentication.getAuthenticated must return a user, since its Id is read directly. A
         * comment with a null Usuario leaves every view as the previous binding left it.
         */
        private void fillData(Comentario comment){

            Usuario AuthenticatedUser = Authentication.getAuthenticated(context);

            if(comment.Usuario != null) {
                // The options (delete) icon is shown only for the signed-in user's own comments.
                // Each view below is set on both branches, since holders are recycled.
                if( AuthenticatedUser.Id == comment.Usuario.Id ) {
                    commentOptions.setVisibility(View.VISIBLE);
                } else {
                    commentOptions.setVisibility(View.GONE);
                }
                if (comment.Mensagem != null && !comment.Mensagem.isEmpty()) {
                    tv_mensagem.setVisibility(View.VISIBLE);
                    tv_mensagem.setText(comment.Mensagem);
                } else {
                    tv_mensagem.setVisibility(View.GONE);
                }
                tv_nome.setText(comment.Usuario.Nome);
                tv_data.setText(comment.Data);

                Glide.with(context)
                        .load(comment.Usuario.AvatarThumb)
                        .placeholder(R.drawable.nopicture)
                        .error(R.drawable.nopicture)
                        .into(img_perfil);

                // Only null hides the photo; any non-null Image is shown and handed to Glide.
                if (comment.Image != null) {
                    commentPhoto.setVisibility(View.VISIBLE);

                    Glide.with(context)
                            .load(comment.Image)
                            .placeholder(R.drawable.nopicture)
                            .error(R.drawable.nopicture)
                            .into(commentPhoto);

                    commentPhoto.setVisibility(View.VISIBLE);
                } else {
                    commentPhoto.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Marks the row as pending by dimming it and showing the deleting text, then calls the
         * delete endpoint asynchronously with the auth headers. The position is read once, before
         * the request, and that same index is removed on a successful response. An unsuccessful
         * response or a failure keeps the comment, and all three cases restore the row's look.
         */
        void deleteComment(){
            final int position = getPosition();
            commentCell.setAlpha(0.7f);
            deletingMessage.setVisibility(View.VISIBLE);
            Comentario comment = comments.get(position);

            Call<HashMap<String,String>> request = ServiceGenerator.retrofit()
                   .create(Publicacao_API.class)
                   .deleteComment(ServiceGenerator.getHeaders(context), comment.Id);

            request.enqueue(new Callback<HashMap<String, String>>() {
                @Override
                public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                    if( response.isSuccessful() ) {
                        comments.remove(position);
                        notifyItemRemoved(position);
                        ResponseUtils.showSuccessMessage(context, response.body());
                    }

                    //SHOW COMMENT
                    commentCell.setAlpha(1f);
                    deletingMessage.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                    commentCell.setAlpha(1f);
                    deletingMessage.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Anchors menu_comment to the tapped options icon, with this holder receiving the choice.
         */
        private void showPopup(View v) {
            PopupMenu popup = new PopupMenu(context, v);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.menu_comment);
            popup.show();
        }

        /**
         * Only item_delete_comment triggers an action, and every case returns false.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_delete_comment:
                    deleteComment();
                    return false;
                default:
                    return false;
            }
        }
    }
}
