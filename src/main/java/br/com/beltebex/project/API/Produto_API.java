/*
 * Declares Retrofit calls for products: a paged, filtered listing, a single product, product tags
 * and favorite toggling. Favoriting uses PUT and unfavoriting uses DELETE on the same
 * users/products/{id}.json path, and both return the product list.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Classes.Tag;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Produto_API {

    /**
     * Each filter is optional on the wire. A null search, partner_id or menu_key is omitted, and
     * tags expands to one tags[] entry per id, so an empty list adds none.
     */
    @GET("users/products.json")
    Call<List<Produto>> GetProdutos( @HeaderMap Map<String, String> headers,
                                     @Query("page") int page,
                                     @Query("tags[]") List<Integer> tags,
                                     @Query("search") String search,
                                     @Query("partner_id") String partner_id,
                                     @Query("menu_key") String menu_key);

    @GET("users/products/{id}.json")
    Call<Produto> GetProduto( @HeaderMap Map<String, String> headers, @Path("id")int id);

    @GET("users/tags_product.json")
    Call<List<Tag>> GetTags( @HeaderMap Map<String, String> headers);

    @PUT("users/products/{id}.json")
    Call<List<Produto>> AddFavorite( @HeaderMap Map<String, String> headers, @Path("id")int id);

    @DELETE("users/products/{id}.json")
    Call<List<Produto>> RemoveFavorite( @HeaderMap Map<String, String> headers, @Path("id")int id);

}
