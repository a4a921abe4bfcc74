/*
 * Declares Retrofit calls for rankings: the full list, the team ranking and the user's own entry.
 * GetMyRanking has a fixed 0 in its path and no parameters, so only the headers set that request
 * apart.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Ranking;
import br.com.beltebex.project.POJO.RankTeam;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface Ranking_API {

    @GET("users/rankings.json")
    Call<List<Ranking>> GetRanking( @HeaderMap Map<String, String> headers);

    @GET("users/ranking_team.json")
    Call<List<RankTeam>> GetRankingTeam( @HeaderMap Map<String, String> headers);

    @GET("users/rankings/0.json")
    Call<Ranking> GetMyRanking( @HeaderMap Map<String, String> headers);

}
