/*
 * Lists entrance types from the server in a vertical RecyclerView and opens the QR code entrance
 * screen for the tapped one. The list and adapter are created only when the response succeeds.
 * Until then the recycler has no adapter, and a failed call leaves it empty with no message. The
 * activity acts as the adapter's click listener and reads the tapped item from mList by position.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.beltebex.project.API.Evento_API;
import br.com.beltebex.project.Adapter.TipoEntradaAdapter;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.EntranceType;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TipoEntradaActivity extends AppCompatActivity implements AdapterOnClickListener {

    private RecyclerView mRecycler;
    private TipoEntradaAdapter mAdapter;
    private List<EntranceType> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipo_entrada);

        mRecycler = (RecyclerView) findViewById(R.id.rv_lista);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // setHasFixedSize tells the RecyclerView its own size does not depend on the adapter's
        // contents, so item changes need no full relayout.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(mLinearLayoutManager);

        Evento_API api = ServiceGenerator.retrofit().create(Evento_API.class);

        api.GetTipoEntradas(ServiceGenerator.getHeaders(this.getBaseContext()))
                .enqueue(new Callback<List<EntranceType>>() {
                    @Override
                    public void onResponse(Call<List<EntranceType>> call, Response<List<EntranceType>> response) {

                        if (response.isSuccessful() && mRecycler != null) {

                            mList = response.body();
                            mAdapter = new TipoEntradaAdapter(TipoEntradaActivity.this, mList);
                            mAdapter.setmAdapterOnClickListener(TipoEntradaActivity.this);
                            mRecycler.setAdapter(mAdapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<EntranceType>> call, Throwable t) {

                    }
                });

    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        EntranceType entrance = mList.get(position);
        Intent i = new Intent(this, QRCodeEntranceActivity.class);
        i.putExtra("entranceType", entrance);
        startActivity(i);
    }
}
