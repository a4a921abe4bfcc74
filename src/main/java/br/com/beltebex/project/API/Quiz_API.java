/*
 * Retrofit declarations for the quiz service. Each method only builds a Call that the caller must
 * enqueue or execute, and each sends the given header map with the request. The list and
 * single-quiz calls decode the JSON reply into Quiz objects.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Quiz;
import br.com.beltebex.project.POJO.Resposta;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Quiz endpoints.
 */
public interface Quiz_API {

    @GET("users/quizzes.json")
    Call<List<Quiz>> GetAllQuiz( @HeaderMap Map<String, String> headers);

    /**
     * quizId is placed into the path as given, and Retrofit URL-encodes it by default.
     */
    @GET("users/quizzes/{quizId}.json")
    Call<Quiz> GetById( @HeaderMap Map<String, String> headers, @Path("quizId") String quizId);

    /**
     * Returns no body; check only the response status.
     */
    @POST("users/answers.json")
    Call<Void> Answers( @HeaderMap Map<String, String> headers, @Body Resposta resposta);
}
