/*
 * Lists users page by page with a name search, and opens a new meeting screen for the tapped user.
 * onCreateView builds the list, wires the toolbar SearchView of the host activity, and loads the
 * first page through NextPage; scrolling to the last row asks for the next page. page, name and
 * isLoading are shared by the scroll listener, the search handlers and the response callbacks. A
 * submit or a tap on the close button resets page to 0 and clears the adapter before fetching
 * again. isLoading stays true while a request is out, so scrolling does not stack requests.
 */
package br.com.beltebex.project.TabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Activity.Pages.NewReuniaoActivity;
import br.com.beltebex.project.Adapter.UserMeetingAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class User_Meet_Fragment extends Fragment implements AdapterOnClickListener, SearchView.OnQueryTextListener{


    /**Variables**/
    private View mView;
    private List<Usuario> mList;
    private RecyclerView mRecycler;
    private UserMeetingAdapter mAdapter;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Copied into the adapter once in onCreateView, so it only takes effect if set before the view
     * is created.
     */
    public boolean isFromChat = false;
    /**
     * True from the moment NextPage sends a request until that request's callback runs.
     */
    private boolean isLoading = false;
    /**
     * Number of the last page requested; 0 means nothing has been requested since the last reset.
     */
    private int page = 0;
    /**
     * Search term sent with every page request; an empty string asks for the unfiltered list.
     */
    private String name = "";

    /**Methods**/
    public static User_Meet_Fragment newInstance() {
        User_Meet_Fragment fragment = new User_Meet_Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);
        // A new empty list for each view creation; the adapter receives this same instance.
        mList = new ArrayList<>();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecycler.getLayoutManager());
                // Example: with 20 items and the last visible position 19, rowsSeen is 20, which
                // equals itemCount, so page two is fetched.
                int itemCount = mList.size();
                int rowsSeen = layoutManager.findLastVisibleItemPosition() + 1;
                // onScrolled fires many times during one fling, and this check keeps it from
                // sending a second request while one is out.
                if (!isLoading){
                    if (itemCount == rowsSeen){
                        NextPage();
                    }
                }
            }
        };
        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(linearLayoutManager);
        // setOnScrollListener replaces any listener set earlier instead of adding another one.
        mRecycler.setOnScrollListener(scrollListener);
        // The adapter receives mList, so itemCount reads the same list that addList fills.
        mAdapter = new UserMeetingAdapter(getActivity(), mList);
        mAdapter.isFromChat = isFromChat;
        mAdapter.setmAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);
        // The SearchView belongs to the host activity's toolbar, not to this fragment's view, so
        // it is found through getActivity().
        final SearchView searchView = (SearchView) getActivity().findViewById(R.id.toolbar_searchview);
        searchView.setQueryHint(getContext().getResources().getString(R.string.look_for_people));
        ImageView imgBuscar = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(this);
        imgBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false for submit changes the text without calling onQueryTextSubmit, so
                // the reset below is the only reload.
                searchView.setQuery("", false);
                page = 0;
                name = "";
                mAdapter.clearList();
                NextPage();
            }
        });
        NextPage();
        return mView;
    }

    private void NextPage(){
        Usuario_API mService = ServiceGenerator.retrofit().create(Usuario_API.class);
        // The counter goes up before the request, so the first call after a reset asks for page 1;
        // a failed call steps it back.
        page++;
        isLoading = true;
        mService.GetUsers(ServiceGenerator.getHeaders(getActivity()), page, name).enqueue(new Callback<List<Usuario>>() {
            @Override
            public void onResponse(Call<List<Usuario>> call, Response<List<Usuario>> response) {
                if (response.isSuccessful()) {
                    // A null or empty page clears the adapter's own isLoading flag, which is
                    // separate from this fragment's flag. The body is still passed to addList.
                    if (response.body() == null || response.body().isEmpty()) {
                        mAdapter.isLoading = false;
                    }
                    mAdapter.addList(response.body());
                } else {
                    page--;
                }
                // Non-success responses also clear isLoading and roll page back, so scrolling
                // can retry the same page.
                isLoading = false;
            }
            @Override
            public void onFailure(Call<List<Usuario>> call, Throwable t) {
                // Stepping page back lets the next scroll to the end request the same page again.
                page--;
                if (getContext() != null)
                    Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        });
    }

    @Override
    public void onAdapterOnClickListener(View v, int position) {
        // The user is read from the adapter by position, and nothing happens if the adapter
        // returns null.
        Usuario usuario = mAdapter.getUsuario(position);
        if (usuario != null) {
            NewReuniaoActivity.launch(getActivity(), usuario);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query clears the rows shown and restarts from page 1 with the new name.
        page = 0;
        name = query;
        mAdapter.clearList();
        NextPage();
        // Returning false lets the SearchView also run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit or the close button reloads the list.
        return false;
    }
}
