/*
 * Retrofit callback that fills the activity's classification spinner and preselects the entry
 * whose id equals the user's user_classification_id. A success, an error response or a failure
 * each mark classification as loaded and recheck the activity's loading gate.
 */
package br.com.beltebex.project.Activity.Pages;

import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.POJO.Team;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EditarPerfilClassificationCallback implements Callback<List<Team>>
{
    final EditarPerfilActivity activity;

    EditarPerfilClassificationCallback(EditarPerfilActivity activity)
    {
        this.activity =  activity;
    }

    @Override
    public void onResponse(Call<List<Team>> call, Response<List<Team>> response)
    {
        if ( response.isSuccessful())
        {
            activity.mListClassification = response.body();
            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(activity.mListClassification, activity);
            activity.tb_classificacao.setAdapter(adapter);


            // Counts positions up to the first matching id. With no match, the spinner keeps its
            // default position.
            int classificationIndex = 0;

            for (Team classe : activity.mListClassification)
            {
                if ( classe.id == activity.mUsuario.user_classification_id)
                {
                    activity.tb_classificacao.setSelection(classificationIndex, true);
                    break;
                }

                classificationIndex++;
            }
        }

        // An unsuccessful response leaves the spinner untouched but still sets the flag.
        activity.LOADED_CLASSIFICATION = true;
        activity.checkLoading();
    }

    @Override
    public void onFailure(Call<List<Team>> call, Throwable t)
    {
        activity.LOADED_CLASSIFICATION = true;
        activity.checkLoading();
    }
}
