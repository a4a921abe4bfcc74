/*
 * Declares Retrofit calls for match requests between users: listing them, sending one, and
 * accepting or rejecting one.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Solicitacao;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Solicitacao_API {

    /**
     * This method and GetMatches hit the same path and differ only in the query key, accepted
     * versus pending. Both are primitive booleans, so they are always sent, e.g. false gives
     * pending=false.
     */
    @GET("users/matches.json")
    Call<List<Solicitacao>> GetMatchesAccepted(@HeaderMap Map<String, String> headers, @Query("accepted") boolean accepted, @Query("page") int page);

    @GET("users/matches.json")
    Call<List<Solicitacao>> GetMatches(@HeaderMap Map<String, String> headers, @Query("pending") boolean pending, @Query("page") int page);

    /**
     * The target user goes in the matched_user_id query, and the request has no body.
     */
    @POST("users/matches.json")
    Call<Solicitacao> Send(@HeaderMap Map<String, String> headers, @Query("matched_user_id") int id);

    @PUT("users/matches/{match_id}/accept.json")
    Call<Solicitacao> Accept(@HeaderMap Map<String, String> headers, @Path("match_id") int id);


    @DELETE("users/matches/{match_id}.json")
    Call<Solicitacao> Reject(@HeaderMap Map<String, String> headers, @Path("match_id") int id);


}
