/*
 * Lists the pools for the signed-in user under a header with that user's avatar, name and role.
 * onCreate sets the layout, binds the header views, fills them from the stored authenticated user,
 * then requests the pool list. A non-null body replaces mList and builds the list; otherwise the
 * parsed API error is shown as a toast. Tapping a row opens PoolActivity with that row's pool Id.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Pools_API;
import br.com.beltebex.project.Adapter.MyPoolsAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Pool;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPoolsActivity extends AppBaseActivity implements AdapterOnClickListener {

    ImageView profileImage;
    TextView investorName, investorRole;
    Usuario mUsuario;

    RecyclerView mRecycler;
    MyPoolsAdapter mAdapter;
    /**
     * Starts empty and is replaced wholesale by the response body. Click handling indexes into it,
     * so it must be the same list the adapter shows.
     */
    List<Pool> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_pools);

        // Header views are bound before fillHeaderData writes into them.
        constructor();
        fillHeaderData();
        fetchPools();

    }
    void constructor(){
        profileImage = (ImageView)findViewById(R.id.iv_profile);
        investorName = (TextView)findViewById(R.id.investor_name);
        investorRole = (TextView)findViewById(R.id.investor_role);
    }
    void fetchPools(){
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        Pools_API api = ServiceGenerator.retrofit().create(Pools_API.class);
        Call<List<Pool>> call = api.getPools(ServiceGenerator.getHeaders(this));
        call.enqueue(new Callback<List<Pool>>() {
            @Override
            public void onResponse(Call<List<Pool>> call, Response<List<Pool>> response) {
                // Any response with a body counts as success here. A null body is handed to
                // ErrorUtils to get a message, and the spinner is hidden on both paths.
                if(response.body() != null){
                    mList = response.body();
                    createRecyclerView();
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                }else{
                    APIError mError = ErrorUtils.parseError(response);
                    Toast.makeText(MyPoolsActivity.this, mError.getError(), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }

            // A network failure only hides the spinner; the list is not built and no message is
            // shown.
            @Override
            public void onFailure(Call<List<Pool>> call, Throwable t) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
    }
    void fillHeaderData(){
        // Reads the authenticated user through Authentication; the header uses its Avatar, Nome
        // and Cargo fields.
        mUsuario = Authentication.getAuthenticated(this);
        ImageUtils.LoadImageByUrl(this,mUsuario.Avatar,this.profileImage);
        investorName.setText(mUsuario.Nome);
        investorRole.setText(mUsuario.Cargo);
    }
    void createRecyclerView(){
        mRecycler = (RecyclerView) findViewById(R.id.rv_pools);
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);

        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(llm);
        mAdapter = new MyPoolsAdapter(this, mList);
        mAdapter.setAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Position comes from the adapter, and the Id at that index in mList goes to PoolActivity as
     * "poolId". For example, a tap on the third row sends mList.get(2).Id.
     */
    @Override
    public void onAdapterOnClickListener(View view, int position) {
        Intent pool = new Intent(this, PoolActivity.class);
        pool.putExtra("poolId",mList.get(position).Id);
        startActivity(pool);
    }
}
