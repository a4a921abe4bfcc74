/*
 * Renders quiz answers as a RecyclerView list of buttons, one per RespostaQuiz in the list given
 * to the constructor, and forwards each tap to an optional AdapterOnClickListener with the tapped
 * position. Setting SHOW_ANSWER switches binding into reveal mode, where each button's background
 * shows whether that answer is correct.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.beltebex.project.Classes.RespostaQuiz;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;

import java.util.List;

public class RespostaQuizAdapter extends RecyclerView.Adapter<RespostaQuizAdapter.RespostaViewHolder> {

    /**
     * Held by reference from the constructor; positions passed to the click listener and to
     * getResposta index into this same list.
     */
    public List<RespostaQuiz> mList;
    public LayoutInflater mInflater;
    private AdapterOnClickListener mAdapterOnClickListener;
    /**
     * Read only in onBindViewHolder, so a change affects rows when they are next bound; while it
     * is false the background is not touched.
     */
    public boolean SHOW_ANSWER = false;

    public RespostaQuizAdapter(Context context, List<RespostaQuiz> mListShow) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mListShow;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    @Override
    public RespostaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder casts the inflated root to Button, so item_quiz_resposta must have a Button
        // as its root view.
        View v = mInflater.inflate(R.layout.item_quiz_resposta, parent, false);
        return new RespostaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RespostaViewHolder holder, int position) {


        RespostaQuiz item = mList.get(position);

        holder.bt_resposta.setText(item.Sentenca);

        if(SHOW_ANSWER){

            Log.d("quizz","MUDA COR");

            // Correct answers turn green and every other answer turns red.
            if(item.Correta)
                holder.bt_resposta.setBackgroundResource(R.drawable.bg_button_default_green);
            else
                holder.bt_resposta.setBackgroundResource(R.drawable.bg_button_default_red);

        }


    }


    public RespostaQuiz getResposta(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class RespostaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button bt_resposta;

        public RespostaViewHolder(View itemView) {
            super(itemView);

            bt_resposta = (Button) itemView;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive before a listener is set are ignored.
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition());
            }
        }
    }
}
