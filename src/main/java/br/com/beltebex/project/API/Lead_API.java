/*
 * Declares Retrofit calls for leads: paging saved leads, and posting a scanned code either to
 * create a lead or to read a product. Both POST calls send the code as an id query parameter with
 * no body. They answer with an Expositor and a Produto respectively.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Classes.Lead;
import br.com.beltebex.project.Classes.Produto;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Lead_API {

    @GET("users/lead.json")
    Call<List<Lead>> getLeads(@HeaderMap Map<String, String> headers, @Query("page") int page);

    @POST("users/qrcodes/createlead.json")
    Call<Expositor> saveLead(@HeaderMap Map<String, String> headers, @Query("id") String cod);

    @POST("users/qrcodes/qrproduct.json")
    Call<Produto> readProduct(@HeaderMap Map<String, String> headers, @Query("id") String cod);


}
