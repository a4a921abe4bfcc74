/*
 * Declares Retrofit calls for external leads: creating one or many, paging through them, reading a
 * dashboard and updating one. Creation sends MiniExternalLead bodies and update sends a string
 * map, while single-lead replies use the full External_Lead class.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.ExternalLeadDashboard;
import br.com.beltebex.project.Classes.External_Lead;
import br.com.beltebex.project.POJO.MiniExternalLead;

import java.util.ArrayList;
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

public interface External_Lead_API {

    @POST("users/external_lead")
    Call<br.com.beltebex.project.Classes.External_Lead>createExternalLead(@HeaderMap Map<String, String> headers,
                                                                      @Body MiniExternalLead mel);

    /**
     * Sends the whole list in one request body. The reply is a string map, not the created leads.
     */
    @POST("users/external_lead/list")
    Call<HashMap<String, String>>createListExternalLead(@HeaderMap Map<String, String> headers,
                                                        @Body ArrayList<MiniExternalLead> leadList);

    @GET("users/external_lead")
    Call<List<External_Lead>>fetchExternalLeads(@HeaderMap Map<String, String> headers,
                                                @Query("page") int page);

    @GET("users/external_lead/dashboard")
    Call<ExternalLeadDashboard>fetchLeadDashboard(@HeaderMap Map<String, String> headers);

    /**
     * Only the fields placed in form are sent. leadId fills the path, e.g. 12 gives
     * users/external_lead/12.
     */
    @PUT("users/external_lead/{leadId}")
    Call<br.com.beltebex.project.Classes.External_Lead>updateExternalLead(@HeaderMap Map<String, String> headers,
                                                                      @Path("leadId") int leadId,
                                                                      @Body HashMap<String, String>form);
}
