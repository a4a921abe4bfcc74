/*
 * Declares two Retrofit calls that both return a list of Poll: one at a caller-supplied URL and
 * one at the fixed extra-menus path.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Poll;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public interface Poll_API {

    @GET
    Call<List<Poll>> getAll( @HeaderMap Map<String, String> headers, @Url String url);

    @GET("users/extra_menus.json")
    Call<List<Poll>> getAllExtrasMenu( @HeaderMap Map<String, String> headers);
}
