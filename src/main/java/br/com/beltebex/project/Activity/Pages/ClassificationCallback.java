/*
 * Retrofit callback for the classification list. A successful body is stored in the activity's
 * mListClassification and bound to tb_classificacao through a TeamSpinnerAdapter. On any outcome
 * it then sets LOADED_CLASSIFICATION and calls checkLoading.
 */
package br.com.beltebex.project.Activity.Pages;

import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.POJO.Team;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ClassificationCallback implements Callback<List<Team>> {

    final CompletarPerfilActivity activity;
    ClassificationCallback(CompletarPerfilActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
        if (response.isSuccessful()) {

            activity.mListClassification = response.body();
            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(activity.mListClassification, activity);
            activity.tb_classificacao.setAdapter(adapter);

        }
        // Set even on an unsuccessful response, so a server error does not keep the progress bar
        // up.
        activity.LOADED_CLASSIFICATION = true;
        activity.checkLoading();
    }

    @Override
    public void onFailure(Call<List<Team>> call, Throwable t) {
        activity.LOADED_CLASSIFICATION = true;
        activity.checkLoading();
    }
}
