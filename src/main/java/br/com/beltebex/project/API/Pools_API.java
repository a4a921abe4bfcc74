/*
 * Declares Retrofit calls for pools and their startups, each with a list endpoint and a detail
 * endpoint. Each detail path has two overloads, one adding a time query and one without. All four
 * detail methods return QuarterDetails.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.POJO.Pool;
import br.com.beltebex.project.POJO.QuarterDetails;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Pools_API {


    @GET("/users/pools")
    Call<List<Pool>> getPools(@HeaderMap Map<String, String> headers);

    /**
     * Shares its path with getPoolDetails. Retrofit drops a null time, so passing null here sends
     * the same request as that method.
     */
    @GET("/users/pools/{poolId}")
    Call<QuarterDetails> getQuarterDetails(@HeaderMap Map<String, String> headers, @Path("poolId") int idPool,
                                           @Query("time") String time);

    @GET("/users/startups")
    Call<List<Pool>> getStartups(@HeaderMap Map<String, String> headers, @Query("pool_id") int idPool);

    @GET("/users/startups/{startupId}")
    Call<QuarterDetails> getStartupDetails(@HeaderMap Map<String, String> headers, @Path("startupId") int idStartup,
                                           @Query("time") String time);

    @GET("/users/pools/{poolId}")
    Call<QuarterDetails> getPoolDetails(@HeaderMap Map<String, String> headers, @Path("poolId") int idPool);

    /**
     * Overloads the startup-details method above. Retrofit keys each call by its Method, so both
     * overloads can live on one interface.
     */
    @GET("/users/startups/{startupId}")
    Call<QuarterDetails> getStartupDetails(@HeaderMap Map<String, String> headers, @Path("startupId") int idStartup);

}
