/*
 * Lists the Pool items that getStartups returns for one pool, and opens StartupActivity when a row
 * is tapped. newInstance stores the pool id, onCreate reads it, and onCreateView calls
 * fetchStartups. When the response has a body, fetchStartups passes it to createRecyclerView,
 * which binds it through MyPoolsAdapter. mList is shared by the fetch, the adapter and the click
 * handler, which reads the tapped item's Id from it.
 */
package br.com.beltebex.project.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.beltebex.project.API.Pools_API;
import br.com.beltebex.project.Activity.Pages.StartupActivity;
import br.com.beltebex.project.Adapter.MyPoolsAdapter;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Pool;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Startups_tab_fragment extends Fragment implements AdapterOnClickListener {


    /**Variables**/
    private View view;
    /**
     * Stays 0 when the fragment has no arguments, and that 0 is then sent as the pool id.
     */
    int poolId;
    /**
     * Replaced, not appended to, by each response that has a body. The adapter and the click
     * handler read it by position.
     */
    List<Pool> mList = new ArrayList<>();
    RecyclerView mRecycler;
    MyPoolsAdapter mAdapter;


    /**Methods**/
    public static Startups_tab_fragment newInstance(int id){
        Startups_tab_fragment startups_tab_fragment = new Startups_tab_fragment();
        // poolId goes through the arguments, so it survives when the system recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putInt("poolId", id);
        startups_tab_fragment.setArguments(args);
        return startups_tab_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) poolId = getArguments().getInt("poolId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_fragment_startups,container,false);
        // The fetch starts here because its callbacks use view, which is only assigned in this
        // method.
        fetchStartups();
        return view;
    }

    void fetchStartups(){
        view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Pools_API pools_api = ServiceGenerator.retrofit().create(Pools_API.class);
        Call<List<Pool>> call = pools_api.getStartups(ServiceGenerator.getHeaders(getContext()),poolId);
        call.enqueue(new Callback<List<Pool>>() {
            @Override
            public void onResponse(Call<List<Pool>> call, Response<List<Pool>> response) {
                // Retrofit gives a null body for non-success responses. That case goes to
                // ErrorUtils, which turns the error body into an APIError whose message is shown
                // in a toast.
                if(response.body() != null){
                    mList=response.body();
                    createRecyclerView();
                    view.findViewById(R.id.loading).setVisibility(View.GONE);
                }else{
                    APIError error = ErrorUtils.parseError(response);
                    // The toast is skipped if the fragment has no context by the time the response
                    // arrives.
                    if( getContext() != null) {
                        Toast.makeText(getContext(), error.getError(), Toast.LENGTH_SHORT).show();
                    }
                    view.findViewById(R.id.loading).setVisibility(View.GONE);
                }
            }

            // A network failure hides the loading indicator, as the error branch above does.
            @Override
            public void onFailure(Call<List<Pool>> call, Throwable t) {
                view.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }

    void createRecyclerView(){
        mRecycler = (RecyclerView) view.findViewById(R.id.rv_startups);
        // This layout manager refuses vertical scrolling, so the list itself never scrolls.
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext(),LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // some layout passes.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(manager);
        mAdapter = new MyPoolsAdapter(view.getContext(),mList);
        // The adapter reports row taps back to onAdapterOnClickListener with the row position.
        mAdapter.setAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onAdapterOnClickListener(View v, int position) {
        Intent intent = new Intent(v.getContext(), StartupActivity.class);
        // The position indexes mList, the same list given to the adapter. StartupActivity receives
        // the item's Id under the key "startupId".
        intent.putExtra("startupId",mList.get(position).Id);
        v.getContext().startActivity(intent);
    }
}
