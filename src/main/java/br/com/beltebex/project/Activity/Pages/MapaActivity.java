/*
 * Shows a zoomable image of an event floor plan. If the launching intent has an imageUrl extra,
 * that image is loaded directly. Otherwise the event is fetched from the server and its Mapa URL
 * is loaded, with a progress bar shown while the request runs. The close button and the toolbar
 * home item both go back.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.beltebex.project.API.Evento_API;
import br.com.beltebex.project.Classes.Evento;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.github.chrisbanes.photoview.PhotoView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapaActivity extends BaseActivity implements View.OnClickListener {
    private PhotoView mImageView;
    private FrameLayout bt_close;
    private LinearLayout mBottomView;
    /**
     * Optional URL from the intent; when null, the plan is fetched from the server.
     */
    private String imageUrl;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mapa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.imageUrl = getIntent().getStringExtra("imageUrl");

        mImageView = (PhotoView) findViewById(R.id.img_publicacao);
        mBottomView = (LinearLayout) findViewById(R.id.view_bottom);
        bt_close = (FrameLayout) findViewById(R.id.bt_close_img);
        // The bottom bar of the shared layout is hidden on this screen.
        mBottomView.setVisibility(View.GONE);
        bt_close.setOnClickListener(this);

        // The progress bar is shown only on the fetch path, and CarregarPlantaEvento hides it in
        // every outcome.
        if (this.imageUrl == null) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            CarregarPlantaEvento();
        }
        else {
            ImageUtils.LoadImageByUrl(this, this.imageUrl, mImageView);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the toolbar home item as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the event's Mapa image on success; an unsuccessful response or a network failure shows
     * the same toast.
     */
    private void CarregarPlantaEvento() {
        Evento_API api = ServiceGenerator.retrofit().create(Evento_API.class);
        api.GetEvento(ServiceGenerator.getHeaders(this.getBaseContext())).enqueue(new Callback<Evento>() {
            @Override
            public void onResponse(@NonNull Call<Evento> call, @NonNull Response<Evento> response) {
                if (response.isSuccessful()) {
                    Evento evento = response.body();
                    ImageUtils.LoadImageByUrl(MapaActivity.this, evento.Mapa, mImageView);
                } else {
                    Toast.makeText(getBaseContext(), "Não foi possível carregar a planta do evento", Toast.LENGTH_SHORT).show();
                }
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<Evento> call, @NonNull Throwable t) {
                Toast.makeText(getBaseContext(), "Não foi possível carregar a planta do evento", Toast.LENGTH_SHORT).show();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled, and it goes back.
        if (v.getId() == R.id.bt_close_img) {
            onBackPressed();
        }
    }
}
