/*
 * Declares Retrofit calls for speakers: a searchable speaker list at a caller-supplied URL, and
 * one speaker's schedule.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.Classes.Palestrante;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Palestrante_API {

    /**
     * A null search is left out of the query string.
     */
    @GET
    Call<List<Palestrante>> GetAllPalestrantes( @Url String url, @HeaderMap Map<String, String> headers,
                                                @Query("search") String search);

    /**
     * Sessions come back grouped under string keys, and LinkedHashMap keeps those keys in the
     * order the server sent them.
     */
    @GET("users/speaker_schedule.json")
    Call<LinkedHashMap<String, List<Agenda>>> GetSpeakerSchedule( @HeaderMap Map<String, String> headers,
                                                 @Query("speaker")int id);
}
