/*
 * Creates and pages chat rooms through the single /users/chat path: POST sends a Chat body and GET
 * takes a page number. Both paths start with a slash, so they resolve from the host root.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.POJO.Chat;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Chat_API {

    @POST("/users/chat")
    Call<ChatRoom> createChatRoom(@HeaderMap Map<String, String> headers, @Body Chat chat);

    @GET("/users/chat")
    Call<List<ChatRoom>> listChatRooms(@HeaderMap Map<String, String> headers, @Query("page") int page);
}
