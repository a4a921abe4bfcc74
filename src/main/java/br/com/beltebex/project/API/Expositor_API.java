/*
 * Declares Retrofit calls for exhibitors: tag list, paged listing, a single exhibitor, favorite
 * toggling and QR-code reading. The listing and favorite calls take a full @Url from the caller
 * instead of a fixed path, so the endpoint they hit is chosen at run time.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Classes.QRCode;
import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.POJO.CategoriaExpositor;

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
import retrofit2.http.Url;

public interface Expositor_API {

    @GET("users/tags_partner.json")
    Call<List<Tag>> GetTags( @HeaderMap Map<String, String> headers);

    @GET
    Call<List<CategoriaExpositor>> GetExpositores( @Url String url, @HeaderMap Map<String, String> headers,
                                                   @Query("page") int page,
                                                   @Query("tags[]") List<Integer> tags,
                                                   @Query("search") String search);

    @GET("users/exhibitors/{id}.json")
    Call<Expositor> GetExpositor( @HeaderMap Map<String, String> headers, @Path("id")int id);

    /**
     * The id travels as a query parameter on the caller's URL, and the reply is a list of
     * exhibitors, not a single one.
     */
    @PUT
    Call<List<Expositor>> AddFavorite( @Url String url, @HeaderMap Map<String, String> headers, @Query("id")int id);

    @DELETE
    Call<List<Expositor>> RemoveFavorite( @Url String url, @HeaderMap Map<String, String> headers, @Query("id") int id);

    @POST("users/qrcodes.json")
    Call<QRCode> ReadQRCode(@HeaderMap Map<String, String> headers, @Query("id") String code);
}
