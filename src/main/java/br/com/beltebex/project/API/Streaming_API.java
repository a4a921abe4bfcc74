/*
 * Declares one Retrofit call that posts a scanned QR code as a string-map body to sign in to a
 * streaming session and reads a string map back.
 */
package br.com.beltebex.project.API;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface Streaming_API {

    @POST("/users/sessions/qrcode")
    Call<HashMap<String, String>> signInStreamingPlatformViaQrcode(@HeaderMap Map<String, String> headers, @Body HashMap<String, String>qrcode);
}
