/*
 * Retrofit callback for the country list. A non-empty body is bound to tb_countries through a
 * TeamSpinnerAdapter, with "Brazil" passed to its setPlaceholder, and kept in mListCountries,
 * which the country listener indexes by position. Any outcome sets LOADED_COUNTRY and calls
 * checkLoading.
 */
package br.com.beltebex.project.Activity.Pages;

import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.POJO.Team;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CountriesCallback implements Callback<List<Team>> {

    final CompletarPerfilActivity activity;
    CountriesCallback(CompletarPerfilActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {

        if (response.body() != null && !response.body().isEmpty()) {

            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), activity);
            adapter.setPlaceholder("Brazil");
            activity.tb_countries.setAdapter(adapter);

            // Stored together with the adapter, so list and spinner positions come from the same
            // body.
            activity.mListCountries = response.body();
        }

        activity.LOADED_COUNTRY = true;
        activity.checkLoading();
    }

    @Override
    public void onFailure(Call<List<Team>> call, Throwable t) {
        activity.LOADED_COUNTRY = true;
        activity.checkLoading();
    }
}
