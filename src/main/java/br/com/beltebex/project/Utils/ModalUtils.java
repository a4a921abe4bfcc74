package br.com.beltebex.project.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ModalUtils {

    /**
     * A dialog closed only by its "Ok" button, which runs the listener.
     */
    public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", listener)
                .show();
    }
}
