/*
 * Declares Retrofit calls to fetch the user's ticket and to validate a code. Both use the
 * /users/ticket path and are told apart only by GET versus POST. The code to validate goes in a
 * string-map body.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Ticket;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Ticket endpoints.
 */
public interface Ticket_API {

    @GET("/users/ticket")
    Call<Ticket>getMyTicket(@HeaderMap Map<String, String> headers);

    @POST("/users/ticket")
    Call<Ticket> validateTicket(@HeaderMap Map<String,String>headers, @Body HashMap<String, String>code);

}
