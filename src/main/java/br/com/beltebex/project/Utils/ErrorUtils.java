package br.com.beltebex.project.Utils;

import br.com.beltebex.project.POJO.APIError;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Response;

/**
 * Reads the server's error body ({"status": 401, "error": "...", "errors": ["..."]}).
 */
public class ErrorUtils {

    /**
     * A body that is missing or not in that form gives an APIError with the HTTP status and
     * message; a status missing from the body is taken from the response.
     */
    public static APIError parseError(Response<?> response) {
        APIError error = null;
        try {
            if (response.errorBody() != null)
                error = new Gson().fromJson(response.errorBody().charStream(), APIError.class);
        } catch (JsonParseException e) {
            error = null;
        }

        if (error == null) {
            error = new APIError();
            error.setError(response.message());
        }
        if (error.getStatus() == 0)
            error.setStatus(response.code());
        return error;
    }
}
