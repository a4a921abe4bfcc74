/*
 * Declares Retrofit calls for the post feed: listing posts, reading one, comments, likes, reports
 * and deletions. Four methods share the GET users/posts path and differ only in the query
 * parameters they add, so the server picks the result from those. Only deleteComment starts with a
 * slash, so it resolves from the host root rather than the base URL's path.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Comentario;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.POJO.Curtida;
import br.com.beltebex.project.POJO.Denuncia;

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

public interface Publicacao_API {

    @GET("users/posts")
    Call<List<Publicacao>> GetPosts(@HeaderMap Map<String, String> headers, @Query("page") int page);

    /**
     * This overload narrows the feed to one timeline category, e.g. page 1 and category 3 give
     * users/posts?page=1&timeline_categories_id=3.
     */
    @GET("users/posts")
    Call<List<Publicacao>> GetPosts(@HeaderMap Map<String, String> headers,
                            @Query("page") int page, @Query("timeline_categories_id")int timeline_categories_id);

    @GET("users/posts")
    Call<List<Publicacao>> GetUserPosts(@HeaderMap Map<String, String> headers,
                                        @Query("page") int page, @Query("user_id")int id);

    /**
     * Unlike the other users/posts calls, this one is read as a single Publicacao, so the response
     * must be one object when post_id is given.
     */
    @GET("users/posts")
    Call<Publicacao> GetPost( @HeaderMap Map<String, String> headers, @Query("page") int page,@Query("post_id") String post_id);

    @GET("users/comments")
    Call<List<Comentario>> GetComments(@HeaderMap Map<String, String> headers,
                                       @Query("post_id") int id,
                                       @Query("page") int page);

    @POST("users/posts")
    Call<Publicacao> NewPost( @HeaderMap Map<String, String> headers,@Body Publicacao post);

    @POST("users/comments")
    Call<Comentario> NewComment( @HeaderMap Map<String, String> headers,@Body Comentario comentario);

    @POST("users/likes")
    Call<Curtida> LikePost( @HeaderMap Map<String, String> headers,@Body Curtida curtida);

    @GET("users/likes")
    Call<List<Curtida>> GetLikes( @HeaderMap Map<String, String> headers, @Query("post_id") int idPost);

    /**
     * The path always carries a fixed 0. The post to unlike is identified only by the post_id
     * query, e.g. users/likes/0?post_id=8.
     */
    @DELETE("users/likes/0")
    Call<Void> DeslikePost( @HeaderMap Map<String, String> headers,  @Query("post_id") int idPost);

    @POST("users/reports.json")
    Call<Denuncia> Report(@HeaderMap Map<String, String> headers,
                          @Body Denuncia denuncia);

    /**
     * Returns Call<Void>, so only the status code signals whether the post was deleted.
     */
    @DELETE("users/posts/{postId}.json")
    Call<Void> DeletePost(@HeaderMap Map<String, String> headers, @Path("postId") int postId);


    @DELETE("/users/comments/{commentId}")
    Call<HashMap<String, String>> deleteComment( @HeaderMap Map<String, String> headers, @Path("commentId") int commentId);


}
