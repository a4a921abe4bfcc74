/*
 * Shows quizzes in the shared people row. onBindViewHolder fills the title, the points text and
 * the sponsor logo, and turns the row's action label into an answered or to-answer status. The
 * list is public and getQuiz returns the item at a position. A click listener that receives only
 * the position can therefore fetch the quiz that was tapped.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Quiz;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;

import java.util.List;

/**
 * Quizzes in the people row (item_usuario): the sponsor's logo, the title, the points per correct
 * answer, and whether the user has already answered.
 */
public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.QuizViewHolder> {

    private Context mContext;
    public List<Quiz> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    public QuizAdapter(Context context, List<Quiz> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    public Quiz getQuiz(int position) {
        return mList.get(position);
    }

    @Override
    public QuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuizViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_usuario, parent, false));
    }

    @Override
    public void onBindViewHolder(QuizViewHolder holder, int position) {
        Quiz quiz = mList.get(position);

        holder.tv_titulo.setText(quiz.Titulo);
        // For example, Pontos 10 reads "10 pts por resposta certa".
        holder.tv_pontos.setText(quiz.Pontos + " pts por resposta certa");
        // A quiz without a sponsor passes a null logo address to ImageUtils instead of
        // dereferencing Patrocinador.
        ImageUtils.LoadImageByUrl(mContext, quiz.Patrocinador != null ? quiz.Patrocinador.Logo : null, holder.img_logo);

        // Visibility, text and color are all set on every bind, so a recycled row never keeps the
        // previous quiz's status.
        holder.tv_status.setVisibility(View.VISIBLE);
        holder.tv_status.setText(quiz.Respondido ? "Respondido" : "Responder");
        // Answered quizzes get the greyed _25black color and open ones the accent color, matching
        // the label chosen above.
        holder.tv_status.setTextColor(ContextCompat.getColor(mContext, quiz.Respondido ? R.color._25black : R.color.colorAccent));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class QuizViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_titulo, tv_pontos, tv_status;
        public ImageView img_logo;

        public QuizViewHolder(View view) {
            super(view);
            // The people row's name, city and action views hold the title, the points and the
            // status.
            tv_titulo = (TextView) view.findViewById(R.id.tv_nome);
            tv_pontos = (TextView) view.findViewById(R.id.tv_cidade);
            tv_status = (TextView) view.findViewById(R.id.tv_action);
            img_logo = (ImageView) view.findViewById(R.id.img_perfil);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(v, getAdapterPosition());
            }
        }
    }
}
