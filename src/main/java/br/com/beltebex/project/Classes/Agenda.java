/*
 * Holds one schedule item as Gson maps it from the JSON keys below, including its speakers, and
 * changes its own favorite state on the server. addFavorite and removeFavorite mirror each other:
 * each builds a client from ServiceGenerator, sends this item's Id with headers built from the
 * given Context, and enqueues the call. Only a successful response changes Favorito; error
 * statuses and network failures leave it as it was.
 */
package br.com.beltebex.project.Classes;

import android.content.Context;

import br.com.beltebex.project.API.Agenda_API;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Agenda implements Serializable {
    @SerializedName("id")           public int Id;
    @SerializedName("schedule_type")public String Tipo;
    @SerializedName("user_id")      public int UserId;
    @SerializedName("title")        public String Titulo;
    @SerializedName("description")  public String Descricao;
    @SerializedName("place_name")   public String Local;
    @SerializedName("place_color_hex")   public String LocalColorHex;
    @SerializedName("date")         public String Data;
    @SerializedName("start_time")   public String HorarioInicio;
    @SerializedName("end_time")     public String HorarioTermino;
    @SerializedName("allow_question")   public Boolean AllowQuestion;
    @SerializedName("attachment")    public String Anexo;
    /**
     * Java serialization of an Agenda also writes each Palestrante in this list, so that class
     * must be Serializable too.
     */
    @SerializedName("speakers")     public List<Palestrante> Palestrantes;
    @SerializedName("favorite")     public boolean Favorito;

   public void addFavorite(final Context context) {
        Agenda_API req = ServiceGenerator.retrofit().create(Agenda_API.class);
        Call<Agenda> getCall = req.AddFavorite(ServiceGenerator.getHeaders(context),this.Id );
        // enqueue returns at once, so Favorito still holds its old value right after this method;
        // it changes only when the response arrives.
        getCall.enqueue(new Callback<Agenda>() {
            @Override
            public void onResponse(Call<Agenda> call, Response<Agenda> response) {
                // The response body is ignored; only the status decides whether the flag is set.
                if(response.isSuccessful()){
                    Favorito=true;
                }
            }

            @Override
            public void onFailure(Call<Agenda> call, Throwable t) {
            }
        });

    }

    public void removeFavorite(final Context context) {
        Agenda_API req = ServiceGenerator.retrofit().create(Agenda_API.class);
        Call<Agenda> getCall = req.RemoveFavorite(ServiceGenerator.getHeaders(context),this.Id );
        getCall.enqueue(new Callback<Agenda>() {
            @Override
            public void onResponse(Call<Agenda> call, Response<Agenda> response) {
                if(response.isSuccessful()){
                   Favorito=false;
                }
            }

            @Override
            public void onFailure(Call<Agenda> call, Throwable t) {
            }
        });

    }
}
