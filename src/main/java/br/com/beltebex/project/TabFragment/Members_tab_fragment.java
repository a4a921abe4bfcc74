/*
 * Lists the members of one feed category in a RecyclerView, loading page by page, with connect and
 * disconnect actions and navigation to chat or profile. newInstance stores the category id in the
 * arguments, onCreate reads it back, and onCreateView calls fetchMembers. fetchMembers loads page
 * 1 and only then builds the adapter in createRecycler. The adapter reports that the bottom was
 * reached through onBottomScrollView, which calls nextPage to append the next page. nextPage uses
 * mAdapter, so it relies on createRecycler having run first. Taps arrive through
 * onAdapterOnClickListener and are told apart by the id of the clicked view.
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
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Feed_Category_API;
import br.com.beltebex.project.Activity.Pages.ChatActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Adapter.MemberAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Members_tab_fragment extends Fragment implements AdapterOnClickListener, OnBottomReachedListener {
    private int feedCategoryId;
    private View view;
    private RecyclerView mRecycler;
    private MemberAdapter mAdapter;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * isFromChat is public and set by the caller. When it is true, tapping a row opens a chat with
     * that member instead of the profile screen.
     */
    public boolean isFromChat = false;
    /**
     * Page number sent to the API; it starts at 1, fetchMembers resets it and a failed page is
     * rolled back.
     */
    int page = 1;

    private List<Usuario> mList = new ArrayList<>();


    public Members_tab_fragment() {}

    public static Members_tab_fragment newInstance(int feedCategoryId) {
        Members_tab_fragment frag = new Members_tab_fragment();
        Bundle b = new Bundle();
        b.putInt("feedCategoryId", feedCategoryId);
        frag.setArguments(b);

        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Without arguments, feedCategoryId stays 0 and that value is sent to the API.
            feedCategoryId = getArguments().getInt("feedCategoryId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);

        // The recycler is not set up here. It appears only once the first page's response arrives,
        // so the list is blank until then and stays blank if that request fails.
        fetchMembers();

        return view;
    }

    void fetchMembers(){
        page = 1;
        Feed_Category_API categoyAPI = ServiceGenerator.retrofit().create(Feed_Category_API.class);
        Call<List<Usuario>> categoryCall = categoyAPI.fetchMembers(ServiceGenerator.getHeaders(view.getContext()), feedCategoryId, page);
        categoryCall.enqueue(new Callback<List<Usuario>>() {
            @Override
            public void onResponse(Call<List<Usuario>> call, Response<List<Usuario>> response) {
                // Success is judged by whether a body is present, not by the status code. With no
                // body, the error payload is parsed and its message is shown in a toast.
                if(response.body() != null){
                    mList = response.body();
                    createRecycler();
                }else{
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(view.getContext(), error.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Usuario>> call, Throwable t) {
                Toast.makeText(view.getContext(), "Erro ao conectar com o servidor...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * page goes up before the call is made and is rolled back on failure, so the next
     * bottom-reached event asks for the same page again.
     */
    void nextPage(){
        page++;
        Feed_Category_API categoyAPI = ServiceGenerator.retrofit().create(Feed_Category_API.class);
        Call<List<Usuario>> categoryCall = categoyAPI.fetchMembers(ServiceGenerator.getHeaders(view.getContext()), feedCategoryId, page);
        categoryCall.enqueue(new Callback<List<Usuario>>() {
            @Override
            public void onResponse(Call<List<Usuario>> call, Response<List<Usuario>> response) {
                if(response.body() != null){
                    // mList ends up holding only this page's rows. What the recycler shows comes
                    // from what was passed to addList.
                    mList = response.body();
                    mAdapter.addList(response.body());
                }else{
                    page--;
                    // The adapter's isLoading flag is cleared here only on error paths; on success
                    // this method leaves it untouched.
                    mAdapter.isLoading = false;
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(view.getContext(), error.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Usuario>> call, Throwable t) {
                page--;
                mAdapter.isLoading = false;
                Toast.makeText(view.getContext(), "Erro ao conectar com o servidor...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void createRecycler(){
        mRecycler = (RecyclerView) view.findViewById(R.id.rv_users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new MemberAdapter(view.getContext(), mList);
        mAdapter.setmAdapterOnClickListener(this);
        mAdapter.setmOnBottomReachedListener(this);
        // The adapter's isLoading starts out false once the first page is attached; nextPage later
        // clears it again when a page fails.
        mAdapter.isLoading = false;
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        Usuario mUsuario = mAdapter.getUsuario(position);
        // The action button moves through three cases. A friend is unlinked, a pending request is
        // withdrawn, and anyone else is sent a new request. Both removals go through
        // RecusarSolicitacao with match_id. The local flags change before the calls, and the
        // button is restyled right after from those flags, not from a server reply.
        if(view.getId() == R.id.tv_action){
            // Lógica do botão conectar
            if(mUsuario.Amigos){
                mUsuario.Amigos = false;
                Usuario.RecusarSolicitacao(getActivity(), mUsuario.match_id);
            }

            else if(mUsuario.Solicitado){
                mUsuario.Solicitado = false;
                // CHAMAR ENDPOINT PARA REMOVER SOLICITAÇÂO
                Usuario.RecusarSolicitacao(getActivity(), mUsuario.match_id);
            }else {
                mUsuario.Solicitado = true;
                // CHAMAR ENDPOINT PARA CRIAR SOLICITAÇÂO
                mUsuario.SolicitarAmizade(getActivity());
            }
            mAdapter.setContextActionButton(mUsuario, (TextView)view);
        }else{
            if(isFromChat) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                // The chat screen receives the member id as a String, while the profile screen
                // receives the whole Usuario object as an extra.
                intent.putExtra("UsuarioId", String.valueOf(mUsuario.Id));
                startActivity(intent);
            }else{
                // chama a tela de Perfil do usuário
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("usuario", mUsuario);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onBottomScrollView() {
        nextPage();
    }
}
