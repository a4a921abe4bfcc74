package br.com.beltebex.project.Utils;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Shows the "message" of a successful answer such as {"message": "..."}.
 */
public class ResponseUtils {

    public static void showSuccessMessage(Context context, HashMap<String, String> response) {
        if (response != null && response.get("message") != null)
            Toast.makeText(context, response.get("message"), Toast.LENGTH_SHORT).show();
    }
}
