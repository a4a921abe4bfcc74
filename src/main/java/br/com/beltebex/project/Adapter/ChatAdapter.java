/*
 * Shows chat messages, one item_mensagem layout per row, styled by whether the sender's Id equals
 * the authenticated user's Id. Own messages sit on the right with the send bubble and no avatar,
 * and other users' messages sit on the left with the receive bubble and a Picasso-loaded avatar.
 * The constructor puts an empty ChatMessage at index 0 of the caller's own list, and that row is
 * always hidden. addMessage inserts at index 1, so the newest message comes right after the hidden
 * row.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.ChatMessage;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MensagemViewHolder> {

    public List<ChatMessage> mList;
    public LayoutInflater mInflater;
    private Context mContext;

    public ChatAdapter(Context context, List<ChatMessage> mList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
        this.mContext = context;
        // Changes the list the caller passed in, so the caller sees the extra first element too.
        this.mList.add(0, new ChatMessage());
    }

    @Override
    public MensagemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_mensagem, parent, false);
        return new MensagemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MensagemViewHolder holder, int position) {
        ChatMessage mChatMessage = mList.get(position);

        if (mChatMessage.Message != null) {
            holder.tv_mensagem.setText(mChatMessage.Message);
        }

        // These params belong to the text view; their gravity is changed below and the same object
        // is then set on item_gravity.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_mensagem.getLayoutParams();

        // The placeholder has no User, so it skips the styling and keeps whatever the recycled
        // holder had.
        if (mChatMessage.User != null) {
            /*currentUser*/
            if (mChatMessage.User.Id == Authentication.getAuthenticated(mContext).Id) {
                holder.tv_mensagem.setBackground(mContext.getResources().getDrawable(R.drawable.bubble_send_message));
                holder.tv_mensagem.setTextColor(ContextCompat.getColor(mContext, R.color.texto));
                holder.img_perfil.setVisibility(View.GONE);
                params.gravity = Gravity.RIGHT;
            } else {
                holder.tv_mensagem.setBackground(mContext.getResources().getDrawable(R.drawable.bubble_receive_message));
                Picasso.with(mContext)
                        .load(mChatMessage.User.AvatarThumb)
                        .placeholder(R.drawable.nopicture)
                        .error(R.drawable.nopicture)
                        .into(holder.img_perfil);
                holder.tv_mensagem.setTextColor(ContextCompat.getColor(mContext, R.color._74black));
                holder.img_perfil.setVisibility(View.VISIBLE);
                params.gravity = Gravity.LEFT;
            }
        }

        holder.item_gravity.setLayoutParams(params);

        // Position 0 is the placeholder; the else branch is needed because a recycled holder may
        // have been hidden earlier.
        if (position == 0) {
            holder.item_gravity.setVisibility(View.GONE);
        } else {
            holder.item_gravity.setVisibility(View.VISIBLE);
        }

    }

    public void addMessage(ChatMessage message) {
        // For [placeholder, A], adding B gives [placeholder, B, A]; with only the placeholder
        // present, index 1 is the end of the list, so the call is still valid.
        mList.add(1, message);
        // Only the new row is announced, so the rows below it shift by one.
        notifyItemInserted(1);
    }

    /**
     * pos counts the placeholder, so 0 returns the empty message.
     */
    public ChatMessage getMessage(int pos) {
        return mList.get(pos);
    }

    @Override
    public int getItemCount() {
        // Includes the placeholder row.
        return this.mList.size();
    }

    public class MensagemViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_mensagem;
        public CircleImageView img_perfil;
        public LinearLayout item_gravity;

        public MensagemViewHolder(View itemView) {
            super(itemView);
            this.tv_mensagem = (TextView) itemView.findViewById(R.id.message);
            this.img_perfil = (CircleImageView) itemView.findViewById(R.id.img_perfil);
            this.item_gravity = (LinearLayout) itemView.findViewById(R.id.item_gravity);
        }
    }

}
