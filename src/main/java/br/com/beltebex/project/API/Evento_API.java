/*
 * Declares Retrofit calls for event-wide data: the event itself, QR-code info, menu configuration,
 * notifications, emergency and external-register maps, entrance types, recording an entrance and
 * moderator data. Every method except getAllowToRegister takes a header map. That one sends only
 * the event id, so the caller needs no session headers to use it.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Evento;
import br.com.beltebex.project.Classes.Informacao;
import br.com.beltebex.project.POJO.EntranceType;
import br.com.beltebex.project.POJO.Moderador;
import br.com.beltebex.project.POJO.Notification;
import br.com.beltebex.project.POJO.UserEntrance;
import br.com.beltebex.project.POJO.allow_register;
import br.com.beltebex.project.POJO.menu_item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Evento_API {

    @GET("users/events.json")
    Call<Evento> GetEvento( @HeaderMap Map<String, String> headers);

    @GET("/users/qrcode_infos.json")
    Call<Informacao> getInformacao( @HeaderMap Map<String, String> headers, @Query("id") String id);

    @GET("/users/menu_configs.json")
    Call<List<menu_item>> getMenu( @HeaderMap Map<String, String> headers);

    @GET("/users/notification_all.json")
    Call<List<Notification>> getNotifications( @HeaderMap Map<String, String> headers);

    /**
     * Read as a flat string-to-string map; the keys are whatever the server sends and are not
     * fixed here.
     */
    @GET("/users/emergency.json")
    Call<HashMap<String,String>> getEmergency( @HeaderMap Map<String, String> headers);

    /**
     * Returns Call<Void>, so only the HTTP status tells the caller whether the entrance was
     * recorded, and any response body is discarded.
     */
    @POST("/users/user_entrances.json")
    Call<Void> EntradaUsuario( @HeaderMap Map<String, String> headers, @Body UserEntrance userEntrance);

    @GET("/users/entrance_types.json")
    Call<List<EntranceType>> GetTipoEntradas( @HeaderMap Map<String, String> headers);

    @GET("/users/app_registers")
    Call<allow_register> getAllowToRegister( @Query("event") int idEvento);

    @GET("/users/moderator.json")
    Call<Moderador> getModerator( @HeaderMap Map<String, String> headers);

    @GET("/users/external_registers.json")
    Call<HashMap<String,String>> getExternalRegisters( @HeaderMap Map<String, String> headers);
}
