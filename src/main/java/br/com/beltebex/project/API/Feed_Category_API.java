/*
 * Declares Retrofit calls for timeline categories: listing them, subscribing and favoriting,
 * undoing both, and paging a category's members. Subscribe and favorite send the category id as a
 * value in a string-map body, while the matching DELETE calls put it in the path as an int.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.FeedCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Feed_Category_API {

    @GET("users/timeline_category")
    Call<List<FeedCategory>>fetchFeedCategories(@HeaderMap Map<String, String> headers);

    /**
     * The id goes in as a map value, e.g. "5". The key name is chosen by the caller, not here.
     */
    @POST("users/timeline_subscribe")
    Call<FeedCategory>subscribeFeed(@HeaderMap Map<String, String> headers, @Body HashMap<String, String>categoryId);

    @POST("users/timeline_favorite")
    Call<HashMap<String, String>>favoriteFeed(@HeaderMap Map<String, String> headers, @Body HashMap<String, String>categoryId);

    @DELETE("users/timeline_favorite/{id}")
    Call<HashMap<String, String>>unfavoiteFeed(@HeaderMap Map<String, String> headers, @Path("id") int categoryId);

    @DELETE("users/timeline_subscribe/{id}")
    Call<HashMap<String, String>>unsubscribeFeed(@HeaderMap Map<String, String> headers, @Path("id") int categoryId);

    /**
     * The category id fills the path and page is added as a query, e.g. 4 and 2 give
     * users/timeline_members/4?page=2.
     */
    @GET("users/timeline_members/{id}")
    Call<List<Usuario>>fetchMembers(@HeaderMap Map<String, String> headers, @Path("id") int categoryId, @Query("page")  int page);

}
