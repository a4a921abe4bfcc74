/*
 * Shows the user's accepted matches as a vertical list that loads one page at a time from
 * Solicitacao_API.GetMatchesAccepted. onCreateView builds the list, the adapter and the scroll
 * listener, then asks for the first page. After that, the scroll listener asks for the next page
 * once the last row is visible and no request is in flight. page and isLoading are the state
 * shared by NextPage, its two callbacks and the scroll listener. Tapping a row opens either the
 * chat or the profile of that request's Solicitante, depending on isFromChat.
 */
package br.com.beltebex.project.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.beltebex.project.API.Solicitacao_API;
import br.com.beltebex.project.Activity.Pages.ChatActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Adapter.AmigoAdapter;
import br.com.beltebex.project.Classes.Solicitacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Fragments.MainFragment;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Amigos_tab_Fragment extends MainFragment implements AdapterOnClickListener {

    private Amigos_tab_Fragment mFragment;
    private View mView;
    private RecyclerView mRecycler;
    private AmigoAdapter mAdapter;
    /**
     * Number of the last page asked for; it is 0 before the first call, so the first NextPage
     * requests page 1.
     */
    int page = 0;
    private List<Solicitacao> mList;
    /**
     * When true, a tap opens ChatActivity for the user; when false, the default, it opens
     * UserProfileActivity.
     */
    public boolean isFromChat = false;
    /**
     * Starts true and is set true again by NextPage before each request, so the scroll listener
     * cannot start a second page while one is loading.
     */
    public boolean isLoading = true;

    //Loading paginas no scroll do recycler view.
    private RecyclerView.OnScrollListener scrollListener;

    // Newinstance
    public static Amigos_tab_Fragment newInstance() {
        Amigos_tab_Fragment fragment = new Amigos_tab_Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);
        mFragment = this;

        mList = new ArrayList<Solicitacao>();

        // Scroll listener
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)mRecycler.getLayoutManager();
                // Loads more only when the last row is on screen: with 20 items, last visible
                // position 19 gives 19 + 1 == 20 and fires NextPage, while any earlier position
                // does not.
                if(isLoading == false  &&  mList.size() == linearLayoutManager.findLastVisibleItemPosition() + 1){
                    NextPage();
                }
            }
        };

        // Paired with HiddenProgressBar, which both callbacks of NextPage call.
        ShowProgressBar();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setOnScrollListener(scrollListener);

        mAdapter = new AmigoAdapter(getActivity(), mList);
        mAdapter.setmAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);

        // Must come after mAdapter is set, since NextPage calls mAdapter.showLoading before
        // sending the request.
        NextPage();

        return mView;
    }

    // Método para a pagina seguinte.
    private void NextPage(){

            // The page is advanced before the call and rolled back if the page fails, so the next
            // load asks for it again.
            page = page + 1;
            isLoading = true;
            mAdapter.showLoading(true);

            // The request carries ServiceGenerator's headers, the fixed true flag and the current
            // page; enqueue returns at once and the result arrives in one of the two callbacks
            // below.
            ServiceGenerator.retrofit().create(Solicitacao_API.class)
                    .GetMatchesAccepted(ServiceGenerator.getHeaders(getActivity()), true, page)
                    .enqueue(new Callback<List<Solicitacao>>() {
                        @Override
                        public void onResponse(Call<List<Solicitacao>> call, Response<List<Solicitacao>> response) {
                            // An unsuccessful response adds nothing but still clears isLoading, so
                            // scrolling can ask for that page again.
                            if (response.isSuccessful()) {
                                // Rows from a successful page are appended through the adapter.
                                mAdapter.addList(response.body());
                            } else {
                                page = page - 1;
                            }
                            isLoading = false;
                            mAdapter.showLoading(false);
                            HiddenProgressBar();
                        }

                        @Override
                        public void onFailure(Call<List<Solicitacao>> call, Throwable t) {
                            // As on a response, so scrolling can ask for this page again.
                            page = page - 1;
                            isLoading = false;
                            mAdapter.showLoading(false);
                            HiddenProgressBar();
                        }
                    });

    }

    // Ao clicar no elemento da Lista
    @Override
    public void onAdapterOnClickListener(View view, int position){
        // The row's Solicitante is the user that both branches open.
        Usuario mUsuario = mAdapter.getSolicitacao(position).Solicitante;

        if(isFromChat){
            Intent intent = new Intent(getContext(), ChatActivity.class);
            // The chat screen gets only the user's Id, as a string under UsuarioId, while the
            // profile screen below gets the whole Usuario under usuario.
            intent.putExtra("UsuarioId", String.valueOf(mUsuario.Id));
            startActivity(intent);
        } else {
            // Usuario Selecionado.
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.putExtra("usuario", mUsuario);
            startActivity(intent);
        }

    }

}
