/*
 * Holds an error response from the API, with a status code, a single error text and a list of
 * error texts, and shows it in an Android alert dialog. ShowErrors builds the message and passes
 * it to showDialog, so the Context it gets must be able to host a dialog.
 */
package br.com.beltebex.project.POJO;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.Serializable;
import java.util.List;

public class APIError implements Serializable {

    private int status;
    private String error;
    private List<String> errors;

    /**
     * Each list entry is added with a trailing newline. A non-empty error then replaces that whole
     * text. With neither one set, the dialog shows an empty message.
     */
    public void ShowErrors(Context context){

        String msg = "";

        if (errors!=null && !errors.isEmpty()){
            for (String erro : errors)
                msg += erro + "\n";
        }

        if (error!=null && !error.isEmpty())
            msg = error;

        showDialog(context, msg);
    }

    private void showDialog(Context context, String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Ops..");
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {

        return error != null && !error.isEmpty() ? error : "";

    }

    public void setError(String error) {
        this.error = error;
    }
}
