/*
 * Feeds a RecyclerView with the signed-in user's chat rooms, loaded page by page. While
 * hasNextPage holds, binding the last position calls the OnBottomReachedListener. addList then
 * inserts the next page before the placeholder, or on an empty page removes it and ends paging.
 * Each room row shows the other participant and the last message, in bold when someone other than
 * the signed-in user sent it. Row clicks go to the AdapterOnClickListener with a position, which
 * getChatRoom maps back to a room.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.ChatMessage;
import br.com.beltebex.project.POJO.ChatUser;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat room list with pagination. While pages remain, the last position is the loading row: the
 * adapter ends the list with a placeholder ChatRoom for it.
 */
public class ContatosAdapter extends RecyclerView.Adapter<ViewHolder> {

    private AdapterOnClickListener mAdapterOnClickListener;
    public LayoutInflater mInflater;
    OnBottomReachedListener onBottomReachedListener;

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;
    /**
     * In this class it turns false only for a null starting list or an empty page. When true the
     * loader row is shown, when false it is hidden.
     */
    public boolean isLoading = true;
    private Context mContext;
    boolean hasNextPage = true;

    /**
     * The list passed in is kept and has the placeholder appended, so the caller's list changes
     * too.
     */
    public List<ChatRoom> mList;

    /**
     * Example: null gives [placeholder] with isLoading false, so position 0 is a hidden loader row
     * that still fires the bottom callback. A list of 2 rooms becomes [r1, r2, placeholder].
     */
    public ContatosAdapter(Context context, List<ChatRoom> list){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = list;
        this.mContext = context;

        //Se estiver nulo, ainda nao foram carregados resultados
        if(this.mList == null){
            this.mList = new ArrayList<>();
            isLoading = false;
        }
        // The loader placeholder, kept last.
        this.mList.add(new ChatRoom());
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener){
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    /**
     * Returns null for any other type; getItemViewType only produces these two.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                View v = mInflater.inflate(R.layout.item_chat_room, parent, false);
                return new UsuarioViewHolder(v);
            case TYPE_LOADING:
                View layoutLoader = mInflater.inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(layoutLoader);
        }
        return null;
    }

    /**
     * list must be non-null. Example: [r1, placeholder] gives lastIndex 1, and adding 3 rooms
     * yields [r1, a, b, c, placeholder].
     */
    public void addList(List<ChatRoom> list) {
        // The loader placeholder is last, so lastIndex is its index.
        int lastIndex = mList.size() - 1;
        //Checar se tem elementos na lista
        if (!list.isEmpty()) {
            mList.addAll(lastIndex, list);
            notifyItemRangeInserted(lastIndex, list.size());
        } else {
            hasNextPage = false;
            isLoading = false;
            mList.remove(lastIndex);
            notifyItemRemoved(lastIndex);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Logs every type lookup under an empty tag.
        Log.i("", "position: " + position);
        // As in ComentarioAdapter, once the loader is removed the last real room stays a room.
        if (isPositionBottom(position) && hasNextPage) {
            return TYPE_LOADING;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionBottom(int position){
        return position == mList.size() - 1;
    }

    /**
     * The listener is called without a null check, so it must be set before the last row is first
     * bound.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //Se o item que sera mostrado eh o loader e existir paginas para serem carregadas, avisa o listener para buscar mais
        if (isPositionBottom(position) && hasNextPage) {
            onBottomReachedListener.onBottomScrollView();
        }

        //Na posicao correspondente preenche os dados na view
        if(holder instanceof UsuarioViewHolder) {

            UsuarioViewHolder v = (UsuarioViewHolder) holder;
            ChatRoom chatRoom = mList.get(position);

            ChatUser chatUser = chatRoom.Guest;
            ChatMessage chatMessage = chatRoom.LastMessage;

            // A null Guest leaves the row's text and avatar as the previous binding left them.
            if(chatUser != null) {

                v.tv_nome.setText(chatUser.Name);

                if(chatMessage != null) {
                    // Each view is set on both branches, since holders are recycled.
                    if (chatMessage.CreatedAt != null) {
                        v.tv_time.setText(chatMessage.CreatedAt);
                    } else {
                        v.tv_time.setText("");
                    }
                    if (chatMessage.Message != null) {
                        v.tv_mensagem.setText(chatMessage.Message);
                    } else {
                        v.tv_mensagem.setText("");
                    }
                    v.tv_time.setVisibility(View.VISIBLE);

                    if(chatMessage.Date != null){
                        v.tv_date.setText(chatMessage.Date);
                        v.tv_date.setVisibility(View.VISIBLE);
                    } else {
                        v.tv_date.setVisibility(View.GONE);
                    }

                    //Peso para leitura
                    if (chatRoom.LastMessage.User.Id == Authentication.getAuthenticated(mContext).Id) {
                        v.tv_mensagem.setTypeface(null, Typeface.NORMAL);
                    } else {
                        v.tv_mensagem.setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            if (chatUser != null) {
                Picasso.with(mContext)
                        .load(chatUser.AvatarThumb)
                        .placeholder(R.drawable.nopicture)
                        .error(R.drawable.nopicture)
                        .into(v.img_perfil);
            }


        }else if(holder instanceof LoadingViewHolder){
            if(isLoading) {
                holder.itemView.setVisibility(View.VISIBLE);
            }else{
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While paging continues, the last position returns the blank placeholder room.
     */
    public ChatRoom getChatRoom(int position){
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class UsuarioViewHolder extends ViewHolder implements View.OnClickListener {
        public TextView tv_nome;
        public TextView tv_mensagem;
        public ImageView img_perfil;
        public TextView tv_time;
        public TextView tv_date;

        public UsuarioViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_mensagem = (TextView) itemView.findViewById(R.id.last_message);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            img_perfil  = (ImageView) itemView.findViewById(R.id.img_perfil);

            itemView.setOnClickListener(this);
        }

        /**
         * Passes the clicked view and the holder's current position; nothing happens when no
         * listener is set.
         */
        @Override
        public void onClick(View view) {
            if(mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }

    }

    public class LoadingViewHolder extends ViewHolder{
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
