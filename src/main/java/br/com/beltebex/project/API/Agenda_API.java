/*
 * Declares the Retrofit HTTP calls for the schedule screens: category menu, places, paged schedule
 * listing, one schedule, favorite toggling and sending a question. Each method only builds a Call,
 * and nothing is sent until the caller executes or enqueues it. Every method takes the caller's
 * header map, so request headers must be supplied on each call.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.POJO.Local;
import br.com.beltebex.project.POJO.MenuAgenda;
import br.com.beltebex.project.POJO.ScheduleQuestion;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Agenda_API {

    @GET("users/event_types.json")
    Call<MenuAgenda> GetCategory( @HeaderMap Map<String, String> headers, @Query("menu")String menu);

    @GET("users/place")
    Call<List<Local>> GetPlaces( @HeaderMap Map<String, String> headers);

    /**
     * Results come back grouped under string keys, and LinkedHashMap keeps them in the order the
     * server sent them. Retrofit leaves a null search out of the URL, and each id in places
     * becomes its own parameter, e.g. [3, 7] gives places[]=3&places[]=7.
     */
    @GET("users/v2/schedules.json")
    Call<LinkedHashMap<String, List<Agenda>>> GetAllAgenda(@HeaderMap Map<String, String> headers,
                                        @Query("category") int idCategoria,
                                        @Query("page") int page,
                                        @Query("search") String search,
                                        @Query("places[]")List<Integer> places);

    /**
     * Uses the same path as RemoveFavorite; only the HTTP method, PUT here and DELETE there,
     * separates adding from removing.
     */
    @PUT("users/schedules/{agendaId}.json")
    Call<Agenda> AddFavorite( @HeaderMap Map<String, String> headers, @Path("agendaId") int idAgenda);

    @DELETE("users/schedules/{agendaId}.json")
    Call<Agenda> RemoveFavorite( @HeaderMap Map<String, String> headers, @Path("agendaId")int idAgenda);

    @GET("users/v2/schedules/{scheduleId}")
    Call<Agenda> GetSchedule( @HeaderMap Map<String, String> headers, @Path("scheduleId")int idAgenda);

    /**
     * The leading slash resolves against the host root, so any path segment in the base URL is
     * dropped for this call, unlike the relative paths above.
     */
    @POST("/users/schedule_question")
    Call<HashMap<String, String>> SendQuestion( @HeaderMap Map<String, String> headers, @Body ScheduleQuestion sq);



}
