/*
 * Runs one quiz question by question. The quiz comes either from a serialized "quiz" extra or,
 * when that is absent, from a server fetch using the "quiz_id" extra. CreateQuestion shows the
 * question at index page, with its answers in a RecyclerView. Tapping an answer reveals the
 * answers, schedules the correct or incorrect modal through showModal and posts the chosen choice
 * to the server. The button on either modal calls nextQuestion, which moves page forward and
 * either builds the next question or finishes with RESULT_OK; page, corrects and showAnswer carry
 * this state between the calls.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Quiz_API;
import br.com.beltebex.project.Adapter.RespostaQuizAdapter;
import br.com.beltebex.project.Classes.QuestaoQuiz;
import br.com.beltebex.project.Classes.Quiz;
import br.com.beltebex.project.Classes.RespostaQuiz;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.Resposta;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizActivity extends BaseActivity implements AdapterOnClickListener {

    private RecyclerView mRecycler;
    private RespostaQuizAdapter mAdapter;
    private QuestaoQuiz questaoQuiz;
    private Quiz mQuiz;
    private String mQuizId;

    private TextView mTitle;
    private TextView mPergunta;
    private ImageView mLogo;
    private TextView mPages;

    private TextView modal_correct_text;
    private TextView modal_correct_points;
    private FrameLayout modal_correct_view;
    private Button modal_correct_button;
    private Button modal_incorrect_button;
    private FrameLayout modal_incorrect_view;

    /**
     * onAdapterOnClickListener sets this to true and nothing in this class sets it back.
     * showModal's delayed runnable only shows a modal once it is true.
     */
    private boolean showAnswer = false;
    /**
     * Zero-based index into mQuiz.Questoes for the question on screen. Only nextQuestion
     * increments it.
     */
    private int page = 0;
    /**
     * Running count of correct answers. It grows inside showModal's delayed runnable and feeds the
     * "acertou X de Y" text.
     */
    private int corrects = 0;
    private LinearLayout mProgressBar;
    /**
     * Holds the Correta flag of the answer tapped most recently.
     */
    private boolean quizAnswer;

    /**
     * Layout id handed to BaseActivity through this override.
     */
    @Override protected int getLayoutResource() {
        return R.layout.activity_quiz;
    }

    /**
     * Views are bound before the quiz is read, because CreateQuestion and the network callbacks
     * below use them.
     */
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressBar = (LinearLayout) findViewById(R.id.progress_bar);

        mLogo        = (ImageView)    findViewById(R.id.img_logo);
        mPages       = (TextView)     findViewById(R.id.tv_pages);

        modal_correct_view   = (FrameLayout) findViewById(R.id.modal_correct);
        modal_correct_points = (TextView) findViewById(R.id.tv_correct_pontos);
        modal_correct_text   = (TextView) findViewById(R.id.tv_correct_text);
        modal_correct_button = (Button)   findViewById(R.id.bt_correct_close_modal);

        modal_incorrect_view  = (FrameLayout) findViewById(R.id.modal_incorrect);
        modal_incorrect_button = (Button)     findViewById(R.id.bt_incorrect_close_modal);

        // Both modal buttons share this listener, so closing either modal, after a right or a
        // wrong answer, moves to the next question.
        View.OnClickListener modalClick = new View.OnClickListener() {
            @Override public void onClick(final View v) {
                nextQuestion();
            }
        };

        modal_correct_button.setOnClickListener(modalClick);
        modal_incorrect_button.setOnClickListener(modalClick);

        // A serialized quiz in the intent takes precedence. The id is consulted only when no
        // "quiz" extra is present.
        mQuiz = (Quiz) getIntent().getSerializableExtra("quiz");
        mQuizId = getIntent().getStringExtra("quiz_id");

        if(mQuiz != null) {
            setActionBarTitle(mQuiz.Titulo);
            if (mQuiz.Patrocinador != null) {
                mLogo.setVisibility(View.VISIBLE);
                ImageUtils.LoadImageByUrl(getBaseContext(), mQuiz.Patrocinador.Logo, mLogo);
            }

            // With the quiz already in hand, the first question (page 0) is built at once, with no
            // network call.
            CreateQuestion();
        } else {
            if(mQuizId != null && !mQuizId.isEmpty()) {

                // The progress bar stays visible until the request succeeds or fails; both
                // callback paths hide it.
                mProgressBar.setVisibility(View.VISIBLE);
                // The quiz is fetched by id with the headers from ServiceGenerator. Its callbacks
                // run later, so no question is shown until the response arrives.
                ServiceGenerator.retrofit()
                        .create(Quiz_API.class)
                        .GetById(ServiceGenerator.getHeaders(getBaseContext()), mQuizId)
                        .enqueue(new Callback<Quiz>() {

                            @Override public void onResponse(Call<Quiz> call, Response<Quiz> response) {

                                if(response.isSuccessful()) {
                                    mQuiz = response.body();

                                    setActionBarTitle(mQuiz.Titulo);

                                    // On this path the logo loads only when a non-empty Logo url
                                    // exists, and mLogo's visibility is left as the layout set it.
                                    if (mQuiz.Patrocinador != null && mQuiz.Patrocinador.Logo != null && !mQuiz.Patrocinador.Logo.isEmpty()) {
                                        ImageUtils.LoadImageByUrl(QuizActivity.this, mQuiz.Patrocinador.Logo, mLogo);
                                    }

                                    // A quiz that was already answered shows a toast, reports
                                    // RESULT_OK to the caller and finishes the screen.
                                    if(mQuiz.Respondido) {
                                        Toast.makeText(getBaseContext(), "Voc\u00ea j\u00e1 respondeu a esse QUIZ", Toast.LENGTH_LONG).show();
                                        QuizActivity.this.setResult(RESULT_OK);
                                        finish();
                                        return;
                                    }

                                    setActionBarTitle(mQuiz.Titulo);

                                    CreateQuestion();

                                    mProgressBar.setVisibility(View.GONE);
                                } else {
                                    mProgressBar.setVisibility(View.GONE);
                                    Toast.makeText(getBaseContext(), "N\u00e3o foi poss\u00edvel abrir o QUIZ", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override public void onFailure(Call<Quiz> call, Throwable t) {
                                mProgressBar.setVisibility(View.GONE);
                                Toast.makeText(getBaseContext(), "N\u00e3o foi poss\u00edvel abrir o QUIZ", Toast.LENGTH_LONG).show();
                            }
                        });
            } else {
                // With neither a quiz nor a usable id, the screen closes at once with RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    /**
     * Waits 1000 ms on a Handler tied to the main thread's looper, then shows one modal. Example:
     * on a 3-question quiz, a second correct answer makes corrects 2 and the text "Você acertou 2
     * de 3 perguntas."; with Pontos 10 the points label reads "+10pts".
     */
    private void showModal(final boolean correct) {

        new Handler().postDelayed(new Runnable() {

            @Override public void run() {

                if (showAnswer) {
                    if(correct) {
                        corrects++;
                        String texto = "Voc\u00ea acertou " + corrects  + " de " + mQuiz.Questoes.size() + " perguntas.";

                        modal_correct_text.setText(texto);
                        modal_correct_view.setVisibility(View.VISIBLE);
                        modal_correct_points.setText("+" + mQuiz.Pontos + "pts");

                    } else {
                        modal_incorrect_view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);

    }

    /**
     * Builds the screen for the question at page. page_view is the 1-based position, so page 0 of
     * 5 gives "1 / 5".
     */
    private void CreateQuestion() {
        int page_view = page + 1;
        // A null question list counts as 0 questions.
        int page_tot  = mQuiz.Questoes != null ? mQuiz.Questoes.size() : 0;

        String text = page_view + " / " + page_tot;
        mPages.setText(text);

        // An empty or null question list ends the activity with finish() and no explicit result.
        if(mQuiz.Questoes != null && mQuiz.Questoes.size() > 0) {
            // page must be below the list size. nextQuestion checks this before calling here.
            questaoQuiz = mQuiz.Questoes.get(page);

            mTitle      = (TextView) findViewById(R.id.tv_title);
            mPergunta   = (TextView) findViewById(R.id.tv_pergunta);

            mTitle.setText(mQuiz.Titulo);
            mPergunta.setText(questaoQuiz.Titulo);

            // A fresh adapter is created for each question, replacing the one whose SHOW_ANSWER
            // was set for the previous question.
            mAdapter = new RespostaQuizAdapter(QuizActivity.this, questaoQuiz.Respostas);
            mAdapter.setmAdapterOnClickListener(QuizActivity.this);

            LinearLayoutManager layoutManager = new LinearLayoutManager(QuizActivity.this, LinearLayoutManager.VERTICAL, false);

            mRecycler = (RecyclerView) findViewById(R.id.rv_respostas);
            mRecycler.setLayoutManager(layoutManager);
            mRecycler.setHasFixedSize(true);
            mRecycler.setAdapter(mAdapter);
        } else {
            finish();
        }
    }

    /**
     * The home button sets RESULT_CANCELED before going back, so QuizzesActivity, which reloads
     * only on RESULT_OK, leaves its list as it is.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if(id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAdapterOnClickListener(final View view, final int position) {

        // Setting SHOW_ANSWER and then calling notifyDataSetChanged redraws every row so the
        // answers are revealed.
        mAdapter.SHOW_ANSWER = true;
        mAdapter.notifyDataSetChanged();

        showAnswer = true;

        RespostaQuiz resposta = mAdapter.getResposta(position);
        quizAnswer   = resposta.Correta;

        // The modal is scheduled before the answer is posted, so it appears after 1 s whether or
        // not the server has replied.
        showModal(quizAnswer);

        // The Retrofit instance is built with Resposta.class. The choice is sent as the string
        // form of the tapped answer's Id.
        Quiz_API api = ServiceGenerator.retrofit(Resposta.class).create(Quiz_API.class);
        Resposta r   = new Resposta();
        r.choice_id  = String.valueOf(resposta.Id);

        api.Answers(ServiceGenerator.getHeaders(QuizActivity.this), r).enqueue(new Callback<Void>() {

            // A reply from the server, successful or not, changes nothing on screen.
            @Override public void onResponse(Call<Void> call, Response<Void> response) {}

            // A network failure while posting the answer closes the quiz without setting a result.
            @Override public void onFailure(Call<Void> call, Throwable t) {
                finish();
            }
        });
    }

    /**
     * Hides both modals, then advances. Example: with 3 questions, page goes from 2 to 3, the
     * check 3 < 3 fails, and the activity finishes with RESULT_OK.
     */
    private void nextQuestion() {
        page++;

        modal_correct_view.setVisibility(View.GONE);
        modal_incorrect_view.setVisibility(View.GONE);

        if(page < mQuiz.Questoes.size()) {
            CreateQuestion();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

}
