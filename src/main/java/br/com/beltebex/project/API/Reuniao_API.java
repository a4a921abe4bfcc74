/*
 * Declares Retrofit calls for meetings: a grouped, paged listing, changing one meeting's status,
 * and creating one from a SendReuniao body.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Reuniao;
import br.com.beltebex.project.POJO.SendReuniao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Reuniao_API {

    /**
     * pending is a boxed Boolean, so null leaves it out of the query while false sends
     * pending=false. A null search is also omitted.
     */
    @GET("/users/meeting")
    Call<LinkedHashMap<String, List<Reuniao>>> GetMeet(@HeaderMap Map<String, String> headers,
                                   @Query("category") int category,
                                   @Query("page") int page,
                                   @Query("search") String search,
                                   @Query("pending") Boolean pending);

    /**
     * The status flag goes in the query, e.g. meetId 9 and true give users/meeting/9?status=true.
     * A null Boolean sends no status at all.
     */
    @PUT("users/meeting/{meetId}")
    Call<Reuniao> ChangeStatus(@HeaderMap Map<String, String> headers,
                               @Path("meetId") int meetId, @Query("status") Boolean isConfirm);

    @POST("/users/meeting")
    Call<Reuniao> CreateMeet(@HeaderMap Map<String, String> headers,
                             @Body SendReuniao sendReuniao);
}
