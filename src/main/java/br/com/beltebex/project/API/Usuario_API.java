/*
 * Declares the Retrofit service for user accounts: sign-in, external token sign-in, registration,
 * profile lookup and update, location and attribute lists, points, QR code, password reset, notes
 * and reports. Each method only describes a request and returns an unexecuted Call. Callers create
 * an implementation from a Retrofit instance and run it with enqueue or execute. Every method
 * except Signin, FacebookAuthentication, Register and ForgotPassword takes a header map, so the
 * caller supplies request headers on each call.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.MyPoints;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Anotacao;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Denuncia;
import br.com.beltebex.project.POJO.PointCategory;
import br.com.beltebex.project.POJO.QrcodeMob;
import br.com.beltebex.project.POJO.RegistrationComplete;
import br.com.beltebex.project.POJO.Team;

import java.util.HashMap;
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

public interface Usuario_API {

    @POST("users/accounts/sign_in.json")
    Call<Authentication> Signin(@Body Usuario mUsuario);

    @GET("users/accounts/external_token_authentication.json")
    Call<Authentication> FacebookAuthentication(@Query("token") String token,@Query("event_id") int id_event);

    @POST("users/accounts.json")
    Call<Authentication> Register(@Body Usuario mUsuario);

    @GET("users/profiles.json")
    Call<List<Usuario>> GetUsers(@HeaderMap Map<String, String> headers, @Query("page") int page,@Query("name") String name);

    /**
     * The fixed id 0 addresses the requesting user's own profile rather than a numeric user id.
     * The same path is also the target of the PUTs in updateFirebaseId and RegisterComplete.
     */
    @GET("users/profiles/0.json")
    Call<Usuario> GetUserAuthenticated(@HeaderMap Map<String, String> headers);

    @PUT("users/profiles/0.json")
    Call<Usuario> updateFirebaseId(@HeaderMap Map<String, String> headers, @Body Map<String, Map<String, String>> firebase_id);

    @GET("users/profiles/{id}.json")
    Call<Usuario> GetUserById(@HeaderMap Map<String, String> headers, @Path("id") int id);

    /**
     * This overload of GetUserById is chosen by the String parameter and sends hash_token as a
     * query. Its leading slash makes Retrofit resolve the path from the host root, dropping any
     * path segment in the base URL. The same applies to every other path here that starts with
     * "/".
     */
    @GET("/users/search_user.json")
    Call<Usuario> GetUserById(@HeaderMap Map<String, String> headers, @Query("hash_token") String hash_token);

    @GET("/users/search_cpf.json")
    Call<Usuario> GetUserByCpf(@HeaderMap Map<String, String> headers, @Query("cpf") String cpf);

    @GET("/users/digit_event")
    Call<Usuario> GetUserByExternalAPI(@HeaderMap Map<String, String> headers);

    @GET("users/profiles/0/verify.json")
    Call<RegistrationComplete> VerifyCompleted(@HeaderMap Map<String, String> headers);

    @PUT("users/profiles/0.json")
    Call<Usuario> RegisterComplete(@HeaderMap Map<String, String> headers, @Body Usuario mUsuario);

    @GET("/users/attributes/{dropBoxId}")
    Call<List<Team>> fetchDynamicDropbox(@HeaderMap Map<String, String> headers,
                                         @Path("dropBoxId") int id);

    @GET("/users/attributes/{dropBoxId}")
    Call<List<Team>> fetchDynamicDropbox(@HeaderMap Map<String, String> headers,
                                         @Path("dropBoxId") int id,
                                         @Query("dependency") int parentId);

    @GET("/users/countries")
    Call<List<Team>> fetchCountries(@HeaderMap Map<String, String> headers);

    @GET("/users/states.json")
    Call<List<Team>> getStates(@HeaderMap Map<String, String> headers);

    @GET("/users/cities.json")
    Call<List<Team>> getCities(@HeaderMap Map<String, String> headers,
                               @Query("state") String state);

    @GET("/users/user_classifications.json")
    Call<List<Team>> getClassification(@HeaderMap Map<String, String> headers);

    @GET("/users/point_types")
    Call<List<PointCategory>> getMyPointsCategories(@HeaderMap Map<String, String> headers);

    @GET("/users/user_points")
    Call<MyPoints> getMyPointsCategory(@HeaderMap Map<String, String> headers,
                                       @Query("page") int page,
                                       @Query("type") String type);

    @GET("/users/user_points")
    Call<MyPoints> getMyPoints(@HeaderMap Map<String, String> headers,
                               @Query("page") int page);

    @GET("users/qrcode_mob.json")
    Call<QrcodeMob> GetQrMob(@HeaderMap Map<String, String> headers);

    @POST("users/passwords/forgot")
    Call<HashMap<String,String>> ForgotPassword(@Body HashMap<String,String> form);

    @GET("users/annotations/0.json")
    Call<Anotacao> getAnotacao(@HeaderMap Map<String, String> headers);

    @PUT("users/annotations/0.json")
    Call<Anotacao> saveAnotacao (@HeaderMap Map<String, String> headers,@Body Anotacao anotacao);

    @POST("users/reports.json")
    Call<Denuncia> reportUser(@HeaderMap Map<String, String> headers, @Body Denuncia denuncia);
}
