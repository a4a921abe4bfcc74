/*
 * Retrofit callback that fills the activity's country spinner, keeps the list for the country
 * listener, and preselects the user's Country by name. Both a response and a failure mark
 * countries as loaded and recheck the loading gate.
 */
package br.com.beltebex.project.Activity.Pages;

import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.POJO.Team;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EditarPerfilCountryCallback implements Callback<List<Team>>
{
    final EditarPerfilActivity activity;

    EditarPerfilCountryCallback(EditarPerfilActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Team>> call, Response<List<Team>> response)
    {
        // A null or empty body leaves the spinner and mListCountries unchanged, so the country
        // listener keeps reading an empty name.
        if (response.body() != null && !response.body().isEmpty())
        {
            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), activity);
            activity.tb_countries.setAdapter(adapter);

            activity.mListCountries = response.body();


            activity.fillDropbox(response.body(), activity.tb_countries, activity.mUsuario.Country );
        }

        activity.LOADED_COUNTRY = true;
        activity.checkLoading();
    }

    @Override
    public void onFailure(Call<List<Team>> call, Throwable t)
    {
        activity.LOADED_COUNTRY = true;
        activity.checkLoading();
    }
}
