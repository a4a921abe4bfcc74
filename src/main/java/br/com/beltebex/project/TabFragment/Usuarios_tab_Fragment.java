/*
 * Lists users page by page with a name search. From each row the user can manage a friendship or
 * open that user's chat or profile. Paging follows a counter that NextPage increments. The scroll
 * listener asks for more when the last row is visible, and a submit or a tap on the close button
 * resets page, name and the adapter before loading again. onAdapterOnClickListener branches on the
 * tapped view: the action text changes the friendship flags on the Usuario, calls its request
 * methods and has the adapter redraw the button. Any other view opens ChatActivity when isFromChat
 * is set, and UserProfileActivity otherwise.
 */
package br.com.beltebex.project.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Activity.Pages.ChatActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Adapter.UsuarioAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Usuarios_tab_Fragment extends Fragment implements AdapterOnClickListener, SearchView.OnQueryTextListener{


    /**Variables**/
    private View mView;
    private List<Usuario> mList;
    private RecyclerView mRecycler;
    private UsuarioAdapter mAdapter;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Read into the adapter once in onCreateView and checked again on each tap, so it must be set
     * before the view is created.
     */
    public boolean isFromChat = false;
    /**
     * Guards against overlapping page requests: set by NextPage and cleared by both callbacks.
     */
    private boolean isLoading = false;
    /**
     * Last page requested; the next request uses this value plus one.
     */
    private int page = 0;
    /**
     * Current search term, sent with every page request until a new submit or a tap on the close
     * button.
     */
    private String name = "";

    /**Methods**/
    public static Usuarios_tab_Fragment newInstance() {
        Usuarios_tab_Fragment fragment = new Usuarios_tab_Fragment();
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
        // The adapter receives this same list instance, so addList and clearList act on the list
        // this fragment created.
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
                // Reaching the end of the adapter's list triggers the next page; for example 10
                // items with the last visible position 9 gives rowsSeen = 10.
                int itemCount = mAdapter.getItemCount();
                int rowsSeen = layoutManager.findLastVisibleItemPosition() + 1;
                // onScrolled fires repeatedly while the list moves, and this flag keeps it from
                // sending a request while another is out.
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
        // setOnScrollListener replaces any listener set earlier on this RecyclerView.
        mRecycler.setOnScrollListener(scrollListener);
        mAdapter = new UsuarioAdapter(getActivity(), mList);
        mAdapter.isFromChat = isFromChat;
        mAdapter.setmAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);
        // The SearchView sits in the host activity's toolbar, so it is found through getActivity()
        // and not through mView.
        final SearchView searchView = (SearchView) getActivity().findViewById(R.id.toolbar_searchview);
        searchView.setQueryHint(getContext().getResources().getString(R.string.look_for_people));
        ImageView imgBuscar = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(this);
        imgBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false for submit clears the text without calling onQueryTextSubmit, so
                // the manual reset below does the reload.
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
        // Page numbers start at 1 because the counter is bumped before the call; a failed page
        // rolls it back.
        page++;
        isLoading = true;
        // Sends the headers from ServiceGenerator, the incremented page and the current search
        // name.
        mService.GetUsers(ServiceGenerator.getHeaders(getActivity()), page, name).enqueue(new Callback<List<Usuario>>() {
            @Override
            public void onResponse(Call<List<Usuario>> call, Response<List<Usuario>> response) {
                if (response.isSuccessful()) {
                    // A null or empty page clears the adapter's isLoading flag, which is separate
                    // from this fragment's flag. The body is still handed to addList.
                    if (response.body() == null || response.body().isEmpty()) {
                        mAdapter.isLoading = false;
                    }
                    mAdapter.addList(response.body());
                } else {
                    page--;
                }
                isLoading = false;
            }
            @Override
            public void onFailure(Call<List<Usuario>> call, Throwable t) {
                // Rolling page back means the next scroll to the end retries the same page number.
                page--;
                if (getContext() != null)
                    Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        });
    }

    @Override
    public void onAdapterOnClickListener(View v, int position) {
        // The result is used without a null check, so the position must map to a user in the
        // adapter.
        Usuario usuario = mAdapter.getUsuario(position);
        if (v.getId() == R.id.tv_action) {
            // An existing friend is unfriended; otherwise the tap sends or cancels a request.
            if (usuario.Amigos) {
                usuario.Amigos = false;
                // The friend case and the pending-request case both call RecusarSolicitacao with
                // match_id; they differ only in which flag is cleared.
                Usuario.RecusarSolicitacao(getActivity(), usuario.match_id);
            } else if (usuario.Solicitado) {
                usuario.Solicitado = false;
                Usuario.RecusarSolicitacao(getActivity(), usuario.match_id);
            } else {
                usuario.Solicitado = true;
                // Sending a request uses the instance method SolicitarAmizade, while both cancel
                // paths use the static RecusarSolicitacao.
                usuario.SolicitarAmizade(getActivity());
            }
            // The flags are updated first so the adapter draws the button from the new state. v is
            // cast to TextView because only tv_action reaches this branch.
            mAdapter.setContextActionButton(usuario, (TextView) v);
        } else {
            if (isFromChat) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                // ChatActivity gets the id as a String under "UsuarioId", while the profile screen
                // gets the whole Usuario under "usuario".
                intent.putExtra("UsuarioId", String.valueOf(usuario.Id));
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("usuario", usuario);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query clears the rows shown and restarts from page 1 filtered by the new
        // name.
        page = 0;
        name = query;
        mAdapter.clearList();
        NextPage();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing without submitting does not trigger a search.
        return false;
    }
}
