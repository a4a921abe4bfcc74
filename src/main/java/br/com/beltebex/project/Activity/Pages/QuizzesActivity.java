/*
 * Loads the list of quizzes from the server and shows it in a RecyclerView. Tapping a quiz that is
 * not yet answered opens QuizActivity for a result. When that activity returns RESULT_OK, the list
 * is fetched again and pushed into the same adapter.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.beltebex.project.API.Quiz_API;
import br.com.beltebex.project.Adapter.QuizAdapter;
import br.com.beltebex.project.Classes.Quiz;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizzesActivity extends AppBaseActivity implements AdapterOnClickListener {

    /**
     * Request code that onActivityResult matches. Only RESULT_OK under this code triggers a
     * reload.
     */
    private static int REQUEST_QUIZ = 1998;

    /**
     * Widgets
    */
    private RecyclerView mRecycler;
    private QuizAdapter mAdapter;
    private List<Quiz> mList;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_quizzes);

        // The progress bar stays up until either callback of the fetch below hides it.
        ShowProgressBar();

        mRecycler  = (RecyclerView) findViewById(R.id.rv_expositores);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layout);
        mRecycler.setHasFixedSize(true);

        ServiceGenerator.retrofit().create(Quiz_API.class)
                .GetAllQuiz(ServiceGenerator.getHeaders(this))
                .enqueue(new Callback<List<Quiz>>() {

                    // The adapter is created and attached only on a successful response. On
                    // failure the RecyclerView stays without an adapter.
                    @Override public void onResponse(Call<List<Quiz>> call, Response<List<Quiz>> response) {
                        if(response.isSuccessful()) {
                            mList = response.body();
                            mAdapter = new QuizAdapter(QuizzesActivity.this, mList);
                            mAdapter.setmAdapterOnClickListener(QuizzesActivity.this);
                            mRecycler.setAdapter(mAdapter);
                        }

                        HiddenProgressBar();
                    }

                    @Override public void onFailure(Call<List<Quiz>> call, Throwable t) {
                        HiddenProgressBar();
                    }
                });
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        // The tapped position is mapped to a quiz through the adapter, so it follows the adapter's
        // current list.
        Quiz mQuiz = mAdapter.getQuiz(position);

        // Taps on quizzes already answered do nothing.
        if(!mQuiz.Respondido) {
            Intent it = new Intent(this, QuizActivity.class);
            it.putExtra("quiz", mQuiz);
            startActivityForResult(it, REQUEST_QUIZ);
        }
    }

    /**
     * QuizActivity returns RESULT_OK when the last question is done, when the quiz was already
     * answered, or when it had nothing to load. RESULT_CANCELED from its home button causes no
     * reload.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_QUIZ && resultCode == RESULT_OK) {

            ServiceGenerator.retrofit().create(Quiz_API.class)
                    .GetAllQuiz(ServiceGenerator.getHeaders(this))
                    .enqueue(new Callback<List<Quiz>>() {

                        @Override public void onResponse(Call<List<Quiz>> call, Response<List<Quiz>> response) {
                            // Without an adapter yet (a recreated screen whose first fetch has
                            // not come back) that fetch brings the list instead.
                            if (response.isSuccessful() && mAdapter != null) {

                                // The existing adapter is kept: its mList is swapped for the new
                                // list and notifyDataSetChanged redraws the rows.
                                mList = response.body();
                                mAdapter.mList = mList;
                                mAdapter.notifyDataSetChanged();

                            }

                            HiddenProgressBar();
                        }

                        @Override public void onFailure(Call<List<Quiz>> call, Throwable t) {
                            HiddenProgressBar();
                        }
                    });
        }
    }

}
