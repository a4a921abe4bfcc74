/*
 * Shows Solicitacao requests page by page and lets the user accept or reject them, or open the
 * requester's profile. onCreateView sets up the recycler and its scroll listener, then asks
 * Solicitacao_API.GetMatches for page 1. The adapter is created only when that response arrives.
 * The scroll listener and NextPage share page, isLoading and mList: scrolling to the last item
 * calls NextPage, which appends to mList and refreshes the adapter. Accept and reject remove the
 * row from the adapter's mListShow at once, without waiting for the server.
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
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Adapter.SolicitacaoAdapter;
import br.com.beltebex.project.Classes.Solicitacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Fragments.MainFragment;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Solicitacoes_tab_Fragment extends MainFragment implements AdapterOnClickListener {

    private View mView;

    private RecyclerView mRecycler;
    private SolicitacaoAdapter mAdapter;
    private List<Solicitacao> mList;
    private RecyclerView.OnScrollListener scrollListener ;
    /**
     * mFragment holds this fragment so the anonymous Callback can pass it as the adapter's click
     * listener; inside the callback, this would refer to the callback itself.
     */
    private Solicitacoes_tab_Fragment mFragment;
    /**
     * It starts true, so scrolling cannot load more pages until the first page is shown. NextPage
     * sets it to true until its page is added.
     */
    boolean isLoading = true;
    int page = 1;

    public static Solicitacoes_tab_Fragment newInstance() {
        return new Solicitacoes_tab_Fragment();
    }

    public Solicitacoes_tab_Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);
        mFragment = this;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(linearLayoutManager);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)mRecycler.getLayoutManager();
                // Load the next page once the last item becomes visible
                if (!isLoading && mList.size() == layoutManager.findLastVisibleItemPosition()+1) {
                    NextPage();
                }
            }
        };

        mRecycler.setOnScrollListener(scrollListener);

        Call<List<Solicitacao>> call = ServiceGenerator.retrofit().create(Solicitacao_API.class).GetMatches(ServiceGenerator.getHeaders(getActivity()), true, page);

        call.enqueue(new Callback<List<Solicitacao>>() {
            @Override
            public void onResponse(Call<List<Solicitacao>> call, Response<List<Solicitacao>> response) {

                // The response is dropped when validarIsVisivel is false or the status is not
                // successful. In that case isLoading stays true, so scrolling requests no further
                // pages.
                if (validarIsVisivel() && response.isSuccessful()) {
                    mList = response.body();
                    mAdapter = new SolicitacaoAdapter(getActivity(), mList);
                    mAdapter.setmAdapterOnClickListener(mFragment);
                    mRecycler.setAdapter(mAdapter);
                    isLoading = false;
                }

            }

            @Override
            public void onFailure(Call<List<Solicitacao>> call, Throwable t) {
                isLoading = false;
            }
        });


        return mView;
    }

    private void NextPage()
    {
        // page is advanced before the request and is rolled back if the request fails.
        page = page + 1;

        Call<List<Solicitacao>> call = ServiceGenerator.retrofit().create(Solicitacao_API.class).GetMatches(ServiceGenerator.getHeaders(getActivity()), true, page);

        // isLoading is set before enqueue, so further scroll events cannot start a second NextPage
        // while this one is pending.
        isLoading = true;

        call.enqueue(new Callback<List<Solicitacao>>() {
            @Override
            public void onResponse(Call<List<Solicitacao>> call, Response<List<Solicitacao>> response) {

                if (validarIsVisivel() && response.isSuccessful()) {
                    // mList is the list passed to the adapter's constructor, and the scroll check
                    // compares against its size.
                    mList.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<List<Solicitacao>> call, Throwable t) {
                page = page - 1;
                isLoading = false;
            }
        });
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        // Clicks are routed by the id of the tapped view. The reject and accept buttons act on the
        // request; any other view opens the requester's profile, passing the requester's id.
        int id = view.getId();
        Solicitacao solicitacao = mAdapter.getSolicitacao(position);

        switch (id){
            case R.id.bt_recusar:
                RecusarSolicitacao(solicitacao, position);
                break;
            case R.id.bt_aceitar:
                AceitarSolicitacao(solicitacao, position);
                break;
            default:
                // chama a tela de Perfil do usuário
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("usuarioId", solicitacao.Solicitante.Id);
                startActivity(intent);
                break;
        }

    }

    /**
     * Both callbacks of the Reject call are empty, so the row is removed whether or not the server
     * accepts the rejection, and no error is shown.
     */
    private void RecusarSolicitacao(Solicitacao solicitacao, int position)
    {
        Call<Solicitacao> solicitacaoCall = ServiceGenerator.retrofit().create(Solicitacao_API.class)
                .Reject(ServiceGenerator.getHeaders(getActivity()), solicitacao.Id);

        solicitacaoCall.enqueue(new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {

            }

            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {

            }
        });

        // Removendo a solicitação na lista
        mAdapter.mListShow.remove(position);
        // notifyItemRemoved updates only that row. It has to follow the removal from mListShow at
        // the same position.
        mAdapter.notifyItemRemoved(position);
    }

    /**
     * Acceptance goes through Usuario.AceitarSolicitacao with the request id, and the row is then
     * removed the same way as in RecusarSolicitacao.
     */
    private void AceitarSolicitacao(Solicitacao solicitacao, int position) {
        // CHAMAR ENPOINT
        Usuario.AceitarSolicitacao(getActivity(), solicitacao.Id);

        // Removendo a solicitação na lista
        mAdapter.mListShow.remove(position);
        mAdapter.notifyItemRemoved(position);
    }
}
