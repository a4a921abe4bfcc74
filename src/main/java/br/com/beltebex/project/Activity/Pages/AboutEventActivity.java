/*
 * Shows the event's about text. On creation it builds an Evento_API from ServiceGenerator and
 * asynchronously fetches the event, using headers derived from the base context. It writes the
 * Sobre field into the text view. A failure, or a response that is not successful, leaves the text
 * view unchanged.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.widget.TextView;

import br.com.beltebex.project.API.Evento_API;
import br.com.beltebex.project.Classes.Evento;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutEventActivity extends AppBaseActivity {

    private TextView tv_about;
    private Evento mEvento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_about_event);

        tv_about = (TextView) findViewById(R.id.tv_about);

        Evento_API mApi = ServiceGenerator.retrofit().create(Evento_API.class);
        mApi.GetEvento(ServiceGenerator.getHeaders(getBaseContext())).enqueue(new Callback<Evento>() {
            @Override
            public void onResponse(Call<Evento> call, Response<Evento> response) {
                if(response.isSuccessful()){
                    mEvento = response.body();
                    // Runs on the callback thread Retrofit uses for enqueue, which on Android is
                    // the main thread, so setting the view here is allowed.
                    tv_about.setText(mEvento.Sobre);
                }
            }

            @Override
            public void onFailure(Call<Evento> call, Throwable t) {

            }
        });

    }
}
