/*
 * Shows a scrolling timeline of posts inside a tab, either the community feed or one category's
 * feed, and lets the user page through it, pull to refresh, like, report, delete, share and open
 * posts. The creating screen passes an initial list and two flags through newInstance. onCreate
 * reads them, and onCreateView builds a FeedAdapter over that list and registers this fragment as
 * its click and bottom-reached listener. When HavePost is set, row 0 acts as a composer header,
 * and the fragment also wires a compose overlay found in the host activity. The draft text and
 * cropped image live in the adapter's postTexto and postImageUri, which both publish paths read.
 * Server calls run through Retrofit callbacks that update the list and redraw the matching rows.
 */
package br.com.beltebex.project.TabFragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.Activity.Pages.ImagePostActivity;
import br.com.beltebex.project.Activity.Pages.PostagemActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Activity.Pages.VideoPostActivity;
import br.com.beltebex.project.Adapter.FeedAdapter;
import br.com.beltebex.project.Adapter.LikeAdapter;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Fragments.MainFragment;
import br.com.beltebex.project.Interface.FeedAdapterListeners;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Curtida;
import br.com.beltebex.project.POJO.Denuncia;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Perfil_tab_feed extends MainFragment implements FeedAdapterListeners, View.OnClickListener, OnBottomReachedListener {

    private static final int SELECT_PICTURE = 55;
    /**
     * Request code checked in onActivityResult; when a result comes back with it, the progress bar
     * is hidden.
     */
    private static final int COMPARTILHAR_POST = 56;
    /**
     * A feedCategoryId of 0 selects the community feed, and the page requests then omit the
     * category argument. It is also the value used when the argument is absent, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private static final int IS_COMUNITY_FEED = 0;

    /**
     * Posts shown by the tab, taken from the arguments. It is null when no list was passed.
     * Deletion, insertion of new posts and like updates all index into it by row position.
     */
    private List<Publicacao> mList;
    private RecyclerView mRecycler;
    private FeedAdapter mAdapter ;

    // Loading
    private boolean HavePaginate = true;
    /**
     * Guards this fragment's own page request. The adapter keeps a separate isLoading flag that is
     * turned off once a page comes back empty, which stops further paging.
     */
    private boolean isLoading = false;
    /**
     * Last page number requested. RefreshTimeline resets it to 1, and NextPageTimeline advances it
     * or rolls it back.
     */
    private int page = 1;
    private int feedCategoryId = 0;
    /**
     * When true, the tab has a composer header and overlay. When false and the list is empty, only
     * the empty-state message is shown.
     */
    private boolean HavePost;

    private View mView;
    /**
     * Self reference handed to the adapter as its listener and used to reach the context inside
     * callbacks.
     */
    private Perfil_tab_feed mFragment;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Row whose image or video screen was opened last, so onResume and atualizaLista can redraw or
     * update that row on return.
     */
    private int imagePosition;
    private FrameLayout frameBackground;
    private FrameLayout frameCard;
    private ImageView bt_removeImage;
    private LinearLayout bt_addFoto;
    private ImageView Img_postagem;
    private EditText tb_descricao;
    private TextView bt_publicar;

    /**
     * Set once any post media is opened. While it is set, each resume redraws the row at
     * imagePosition, and atualizaLista applies its changes.
     */
    private boolean viewFoto = false;
    private Target shareTarget;

    /**
     * The arguments go into a Bundle so they outlive fragment recreation. The list must be
     * Serializable at runtime: a non-serializable list makes the cast throw ClassCastException
     * here. This overload stores no category, so onCreate reads 0, which means the community feed.
     */
    public static Perfil_tab_feed newInstance(List<Publicacao> mList, boolean HavePost, boolean HavePaginate) {
        Perfil_tab_feed tabFragment = new Perfil_tab_feed();
        Bundle args = new Bundle();
        args.putSerializable("Lista", (Serializable) mList);
        args.putBoolean("post",HavePost);
        args.putBoolean("paginate",HavePaginate);
        tabFragment.setArguments(args);
        return tabFragment;
    }

    /**
     * Same as the other factory but also stores the category id, which makes both page requests
     * use the category-specific endpoint.
     */
    public static Perfil_tab_feed newInstance(List<Publicacao> mList, boolean HavePost, boolean HavePaginate, int feedCategoryId) {
        Perfil_tab_feed tabFragment = new Perfil_tab_feed();
        Bundle args = new Bundle();
        args.putSerializable("Lista", (Serializable) mList);
        args.putBoolean("post",HavePost);
        args.putInt("feedCategoryId",feedCategoryId);
        args.putBoolean("paginate",HavePaginate);

        tabFragment.setArguments(args);

        return tabFragment;
    }

    /**
     * Restores the flags, list and category from the arguments. Without arguments the fields keep
     * their defaults: HavePaginate true, HavePost false, mList null and category 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!= null){
            HavePost = getArguments().getBoolean("post");
            HavePaginate = getArguments().getBoolean("paginate");
            // Unchecked cast of the stored list, which newInstance put in as Serializable.
            mList = (List<Publicacao>)getArguments().getSerializable("Lista");
            feedCategoryId = getArguments().getInt("feedCategoryId");
        }
    }

    /**
     * Inflates the feed layout and wires the list and the refresh gesture. When HavePost is set,
     * it also binds the compose overlay that lives in the host activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_fragment_feed,container,false);
        mFragment = this;

        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_post);

        // With no composer and no posts, the list is hidden and tab_msg is shown in its place. The
        // adapter below is still created and attached.
        if (!HavePost && (mList == null || mList.size() <= 0)){
            mRecycler.setVisibility(View.GONE);
            mView.findViewById(R.id.tab_msg).setVisibility(View.VISIBLE);
        }

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(llm);

        // iniciando um adapter para recyclerView
        mAdapter = new FeedAdapter(getActivity(),mList, HavePost);
        // The adapter reports the end of the list through onBottomScrollView and row clicks
        // through onAdapterOnClickListener, both implemented in this class.
        mAdapter.setmOnBottomReachedListener(mFragment);
        mAdapter.setmAdapterOnClickListener(mFragment);
        mRecycler.setAdapter(mAdapter);

        // atualizando feed
        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);
        swipeContainer.setColorSchemeResources(R.color.colorAccent);
        // Pull to refresh reloads from page 1 and replaces the whole list.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshTimeline();
            }
        });

        // The overlay views are looked up in the host activity, not in this fragment's layout.
        // This branch therefore needs an activity whose layout contains all of them; a missing one
        // comes back null and the setOnClickListener calls below would throw.
        if (HavePost){
            frameBackground = (FrameLayout) getActivity().findViewById(R.id.frame_background);
            frameCard = (FrameLayout) getActivity().findViewById(R.id.frame_card);
            bt_removeImage = (ImageView) getActivity().findViewById(R.id.bt_removeImagem);
            Img_postagem = (ImageView) getActivity().findViewById(R.id.img_postagem);
            bt_addFoto = (LinearLayout) getActivity().findViewById(R.id.bt_addFoto);
            tb_descricao = (EditText) getActivity().findViewById(R.id.tb_texto_card);
            bt_publicar = (TextView) getActivity().findViewById(R.id.bt_publicar);

            bt_removeImage.setOnClickListener(this);
            bt_addFoto.setOnClickListener(this);
            bt_publicar.setOnClickListener(this);

            // Tapping outside the card closes the overlay and the keyboard but keeps the draft
            // text and image.
            frameBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameBackground.setVisibility(View.GONE);
                    frameCard.setVisibility(View.GONE);
                    hideSoftKeyboard(tb_descricao);
                }
            });

            // Each change in the overlay editor copies its full text into the adapter's postTexto
            // and redraws row 0, so the header mirrors the overlay draft.
            tb_descricao.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    mAdapter.postTexto = tb_descricao.getText().toString();
                    mAdapter.notifyItemChanged(0);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Shows the logged-in user's avatar from Authentication, using the nopicture drawable
            // both as placeholder and on error.
            ImageView iv_perfil_post = (ImageView) getActivity().findViewById(R.id.iv_perfil);
            Picasso.with(getContext())
                    .load(Authentication.getAuthenticated(getContext()).AvatarThumb)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(iv_perfil_post);
        }



        return mView;
    }

    /**
     * Requests the next page and appends it through the adapter; only onBottomScrollView calls it,
     * after its guards. Example: with page at 1, the request asks for 2. If the call fails, page
     * returns to 1 and the next bottom reach asks for 2 again.
     */
    private void NextPageTimeline() {
        Publicacao_API api = ServiceGenerator.retrofit().create(Publicacao_API.class);
        // The page counter goes up before the request and is rolled back when the page fails or is
        // dropped, so the next scroll asks for the same page again.
        page += 1;
        isLoading = true;
        Call<List<Publicacao>> call;
        // The community feed uses the two-argument endpoint; any other category also passes
        // feedCategoryId.
        if (feedCategoryId == IS_COMUNITY_FEED)
            call = api.GetPosts(ServiceGenerator.getHeaders(getActivity()),page);
        else
            call = api.GetPosts(ServiceGenerator.getHeaders(getActivity()),page,feedCategoryId);

        call.enqueue(new Callback<List<Publicacao>>() {
            @Override
            public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {
                if (response.isSuccessful() && validarIsVisivel()){
                    // A null or empty page turns off the adapter's isLoading flag, which
                    // onBottomScrollView checks, so paging stops there.
                    if (response.body() == null || response.body().isEmpty()){
                        mAdapter.isLoading = false;
                    }
                    mAdapter.addList(response.body());
                } else {
                    page -= 1;
                }
                // Cleared on every response path so the next bottom reach can request again.
                isLoading = false;
            }

            @Override
            public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                page -= 1;
                // getContext() returns null once the fragment is detached, so the toast is skipped
                // then.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        });
    }

    /**
     * Reloads page 1 and replaces the adapter contents through setListAndClear; it is public and
     * is also triggered by the swipe gesture. page is reset before the request, so a later
     * NextPageTimeline asks for page 2 even if this refresh fails.
     */
    public void RefreshTimeline() {
        Publicacao_API api = ServiceGenerator.retrofit().create(Publicacao_API.class);
        page = 1;
        Call<List<Publicacao>> call;
        if (feedCategoryId == IS_COMUNITY_FEED)
            call = api.GetPosts(ServiceGenerator.getHeaders(getActivity()),page);
        else
            call = api.GetPosts(ServiceGenerator.getHeaders(getActivity()),page,feedCategoryId);

        call.enqueue(new Callback<List<Publicacao>>() {
            @Override
            public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {
                if (response.isSuccessful() && validarIsVisivel()){
                    mAdapter.setListAndClear(response.body());
                }
                // The spinner stops on every response, including unsuccessful ones and ones
                // ignored because the tab is no longer visible.
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                if (getContext() != null)
                    Toast.makeText(mFragment.getContext(), "Tente novamente ", Toast.LENGTH_LONG).show();
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the overflow menu of one post: report, delete, open the author's profile and open the
     * post. Delete is hidden unless the post's DonoPost flag is true. position is captured when
     * the menu opens and used later by the delete confirmation.
     */
    private void showPopup(View v, final int position) {
        final Publicacao publicacao = mAdapter.getItem(position);
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_feed, popup.getMenu());
        if (!publicacao.DonoPost){
            popup.getMenu().findItem(R.id.item_excluir).setVisible(false);
        }
        // Retrofit instance built when the menu opens and used by the delete call; reporting
        // builds its own with Denuncia.class.
        final Retrofit retrofit = ServiceGenerator.retrofit();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.item_denunciar:
                        // The report carries only the post id, through Denuncia.PostReport.
                        Denuncia postReport = Denuncia.PostReport(publicacao.Id);
                        Publicacao_API publicacao_API = ServiceGenerator.retrofit(Denuncia.class).create(Publicacao_API.class);
                        Call<Denuncia> callReport = publicacao_API.Report(ServiceGenerator.getHeaders(getActivity()),postReport);
                        callReport.enqueue(new Callback<Denuncia>() {
                            @Override
                            public void onResponse(Call<Denuncia> call, Response<Denuncia> response) {
                                if (response.isSuccessful()){
                                    // Only a successful report shows feedback. A failed request or
                                    // an unsuccessful response shows nothing.
                                    Toast.makeText(getActivity(),"Obrigado por denunciar, iremos avaliar o mais rápido possível a postagem.",Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Denuncia> call, Throwable t) {
                            }
                        });

                        break;
                    case R.id.item_excluir:
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setMessage("Você realmente deseja deletar sua publicação?");
                        // Cancel and No both have no listener, so either one simply dismisses the
                        // dialog.
                        alert.setNeutralButton("Cancelar",null);
                        alert.setNegativeButton("Não",null);

                        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // remover da lista
                                mList.remove(position);
                                mAdapter.notifyItemRemoved(position);

                                Publicacao_API api = retrofit.create(Publicacao_API.class);
                                Call<Void> call= api.DeletePost(ServiceGenerator.getHeaders(getActivity()),publicacao.Id);
                                call.enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                        if (!response.isSuccessful()){
                                            Toast.makeText(getActivity(), "Não foi possivel remover sua postagem", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        Toast.makeText(getActivity(), "Erro ao comunicar-se com o servidor", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                        alert.show();
                        break;
                    case R.id.item_perfil:
                        Intent intent = new Intent(getActivity(),UserProfileActivity.class);
                        intent.putExtra("usuarioId", publicacao.Usuario.Id);
                        startActivity(intent);
                        break;
                    case R.id.item_post:
                        Intent intentPost = new Intent(getActivity(),PostagemActivity.class);
                        intentPost.putExtra("publicacao",publicacao);
                        startActivity(intentPost);
                        break;
                    default:

                        return false;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onAdapterOnClickListener(View v, int position, int viewType) {
        int id = v.getId();
        // 0: cabeçalho de nova publicação, 1: item da timeline
        if (viewType == 0){
            switch (id){
                case R.id.bt_addFoto:
                    // The crop is requested at 1000 by 1000, with the same minimum result size.
                    // The result comes back to onActivityResult under CropImage's request code,
                    // because this fragment is passed to start.
                    CropImage.activity().setRequestedSize(1000,1000  )
                            .setMinCropResultSize(1000,1000)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(getContext(), this);
                    break;
                case R.id.bt_publicar:
                    ShowProgressBar();
                    final Publicacao publicacao = new Publicacao();
                    // This path sends the text held by the adapter, while the overlay button in
                    // onClick sends the editor text; both carry this tab's feedCategoryId.
                    publicacao.Mensagem = mAdapter.postTexto;
                    publicacao.TimelineCategoriesId = feedCategoryId;
                    // The cropped file is read from its path and converted into Photo only when an
                    // image was chosen; otherwise Photo stays unset.
                    if (mAdapter.postImageUri != null){
                        publicacao.Photo = ImageUtils.ConvertBitmapTo64(mAdapter.postImageUri.getPath());
                    }

                     // A post needs an image or non-empty text, and an image alone with empty text
                     // is accepted. The progress bar was already shown, so it is hidden before
                     // returning.
                     if (mAdapter.postImageUri == null && (publicacao.Mensagem == null || publicacao.Mensagem.isEmpty())){
                         HiddenProgressBar();
                         Toast.makeText(getContext(),"Por favor, insira sua mensagem!",Toast.LENGTH_SHORT).show();
                         return;
                     }

                    Publicacao_API api = ServiceGenerator.retrofit(Usuario.class).create(Publicacao_API.class);

                    Call<Publicacao> call = api.NewPost(ServiceGenerator.getHeaders(getActivity()),publicacao);
                    // The draft is cleared only once the post is accepted, so it is kept for a retry
                    // when the server rejects the post or the call fails.
                    call.enqueue(new Callback<Publicacao>() {
                        @Override
                        public void onResponse(Call<Publicacao> call, Response<Publicacao> response) {
                            if (response.isSuccessful()){
                                mAdapter.postTexto = "";
                                mAdapter.postImageUri = null;
                                Publicacao publicacao = response.body();
                                // The new post goes to index 1, just below row 0, and the insert
                                // is reported at that same position.
                                mList.add(1,publicacao);
                                // Row 0 is refreshed because postTexto and postImageUri were
                                // just cleared, and the header must drop the old draft.
                                mAdapter.notifyItemChanged(0);
                                mAdapter.notifyItemInserted(1);
                            }else {
                                APIError error = ErrorUtils.parseError(response);
                                // The server's error message, parsed by ErrorUtils, is shown and
                                // the draft stays in the header.
                                Toast.makeText(getContext(),error.getError(),Toast.LENGTH_SHORT).show();
                            }
                            HiddenProgressBar();
                        }

                        @Override
                        public void onFailure(Call<Publicacao> call, Throwable t) {
                            Toast.makeText(getContext(),"Não foi possivel conectar-se ao servidor, tente novamente.",Toast.LENGTH_SHORT).show();
                            HiddenProgressBar();
                        }
                    });
                    break;
                case R.id.bt_removeImagem:
                    // Clears only the adapter's draft image and redraws the header. The overlay
                    // preview is left as it is, unlike the overlay's own remove button in onClick.
                    mAdapter.postImageUri = null;
                    mAdapter.notifyItemChanged(0);
                    break;
                case R.id.frame_post:
                    // Opening the overlay scrolls the list back to the header and focuses the
                    // editor so the keyboard comes up.
                    frameBackground.setVisibility(View.VISIBLE);
                    frameCard.setVisibility(View.VISIBLE);
                    mRecycler.smoothScrollToPosition(0);

                    tb_descricao.requestFocus();
                    showSoftKeyboard(tb_descricao);
                    break;
            }
        }else if (viewType == 1){
            // The post is read before the switch, so every branch below acts on the row at this
            // position.
            final Publicacao post = mList.get(position);
            switch (id){
                case R.id.tv_descricao:
                case R.id.tv_comentarios:
                case R.id.bt_comentar:
                    Intent intent = new Intent(getActivity(),PostagemActivity.class);
                    intent.putExtra("publicacao",post);
                    startActivity(intent);
                    break;
                case R.id.bt_curtir:
                    Publicacao_API retrofitCurtiu = ServiceGenerator.retrofit(Curtida.class).create(Publicacao_API.class);
                    // Likes update optimistically: the flag and count change and the row redraws
                    // before the request is sent. Neither the response nor a failure undoes the
                    // change. Example: Curtidas 4 and Curtiu false become 5 and true at once.
                    if (post.Curtiu == false){
                        Curtida curtida = new Curtida();
                        curtida.PostId = post.Id;
                        post.Curtiu = true;
                        post.Curtidas += 1;
                        mAdapter.notifyItemChanged(position);
                        Call<Curtida> callLike = retrofitCurtiu.LikePost(ServiceGenerator.getHeaders(getActivity()),curtida);
                        callLike.enqueue(new Callback<Curtida>() {
                            @Override
                            public void onResponse(Call<Curtida> call, Response<Curtida> response) {

                            }

                            @Override
                            public void onFailure(Call<Curtida> call, Throwable t) {

                            }
                        });
                    }else {
                        // Unliking mirrors the like path: Curtidas 5 and Curtiu true become 4 and
                        // false before the request, and nothing is restored if it fails.
                        post.Curtiu = false;
                        post.Curtidas -= 1;
                        mAdapter.notifyItemChanged(position);
                        Call<Void> callDeslike = retrofitCurtiu.DeslikePost(ServiceGenerator.getHeaders(getActivity()),post.Id);
                        callDeslike.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {

                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });
                    }
                    break;
                case R.id.bt_compartilhar:
                    // Sharing is handed to ShareImageOnFacebook, which skips video posts.
                    ShareImageOnFacebook(post);
                    break;
                case R.id.tv_curtidas:
                case R.id.icon_curtida:
                    // Both the like counter and the like icon open the list of users who liked the
                    // post.
                    ShowLikesDialog(post.Id);
                    break;
                case R.id.img_publicacao:
                    // These two fields let onResume and atualizaLista find this row again after
                    // the image or video screen returns.
                    this.imagePosition = position;
                    this.viewFoto = true;
                    // A post with a null or empty Video string opens the image screen; any other
                    // post opens the video screen.
                    if (post.Video == null || post.Video.isEmpty())
                        ImagePostActivity.launch(getActivity(),v,post);
                    else
                        VideoPostActivity.launch(getActivity(),v,post);
                    break;
                case R.id.iv_opcoes:
                    showPopup(v,position);
                    break;
                // Any other clicked id in a post row opens the author's profile using the author's
                // Usuario.Id.
                default:
                    Intent intentUsuario = new Intent(getActivity(),UserProfileActivity.class);
                    intentUsuario.putExtra("usuarioId",post.Usuario.Id);
                    startActivity(intentUsuario);
                    break;
            }

        }

    }

    /**
     * Opens a full-width dialog anchored at the bottom that lists who liked the post. The dialog
     * is shown at once, and the list fills in when the request ends. The dialog's progress bar is
     * hidden on both success and failure.
     */
    private void ShowLikesDialog(int mPostId) {
        final Dialog dialog = new Dialog(getActivity(),R.style.LikesDialog);
        dialog.setContentView(R.layout.dialog_likes);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setTitle("Curtidas");

        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_likes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);


        Publicacao_API service = ServiceGenerator.retrofit().create(Publicacao_API.class);
        Call<List<Curtida>> call = service.GetLikes(ServiceGenerator.getHeaders(getActivity()),mPostId);

        call.enqueue(new Callback<List<Curtida>>() {
            @Override
            public void onResponse(Call<List<Curtida>> call, Response<List<Curtida>> response) {
                // The adapter is built from the response body even when the response was not
                // successful.
                LikeAdapter adapter = new LikeAdapter(getActivity(),response.body());
                recyclerView.setAdapter(adapter);
                dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<List<Curtida>> call, Throwable t) {
                dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });

        dialog.show();
    }

    /**
     * Shares only image posts. It returns early when storage permission is missing or the post has
     * a non-empty Video. When permission is missing, checkPermission has already asked for it. The
     * user must tap share again after granting, because the permission result handler does not
     * call this method.
     */
    public void ShareImageOnFacebook(Publicacao post){
        // Permissão de leitura do armazenamento externo
        boolean result = checkPermission();
        if (!result || (post.Video != null && !post.Video.isEmpty())) return;
            shareImage(post.Photo,post);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == COMPARTILHAR_POST)
            HiddenProgressBar();

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled or failed crop leaves the draft untouched. On success both the header
            // row and the overlay preview are updated. The overlay views are bound only when
            // HavePost was true in onCreateView.
            if (resultCode == Activity.RESULT_OK) {
                mAdapter.postImageUri = result.getUri();
                mAdapter.notifyItemChanged(0);
                bt_removeImage.setVisibility(View.VISIBLE);
                Img_postagem.setVisibility(View.VISIBLE);

                Picasso.with(getContext()).load(
                        result.getUri()
                ).into(Img_postagem);
            }
        }
       if (requestCode == 999)
            Log.d("passgem","Passagem Perfil_tab_feed okay");
    }

    /**
     * Picasso holds a Target only weakly, so the fragment keeps it in shareTarget until the load
     * ends.
     */
    public void shareImage(String uri, final Publicacao post){

        // The load uses the Facebook SDK's application context. The callback still calls
        // getActivity(), so the fragment must still be attached when the bitmap arrives.
        Picasso.with(FacebookSdk.getApplicationContext()).load(uri).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The bitmap is written to a file and exposed through the app's FileProvider,
                // whose authority is the package name plus ".provider".
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read that Uri, and the post's
                // text goes along as EXTRA_TEXT.
                File file = ImageUtils.bitmapToFile(getActivity(),bitmap);
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, post.Mensagem);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image"));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    @Override
    public void onBottomScrollView() {
        // Paging runs only when a list exists, paging is enabled for this tab, no page request
        // is already in progress, and the last page was not empty.
        if (mList != null && HavePaginate && !isLoading && mAdapter.isLoading){
            NextPageTimeline();
        }
    }

    @Override
    public void onSubscribeBtClick() {

    }

    /**
     * Returns true only when read access to external storage is already granted. Otherwise it
     * starts the system request with code 16 and returns false at once, without waiting for the
     * user's answer.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 16);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 16 is the request code used by checkPermission.
        switch (requestCode) {
            case 16:
                if (grantResults.length > 0) {
                    int writeExternalStorage = grantResults[0];
                }
        }
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.bt_removeImagem:
               // Clears both the overlay preview and the adapter's draft image, then redraws the
               // header so the two stay in step.
               Img_postagem.setImageBitmap(null);
               Img_postagem.setVisibility(View.GONE);
               bt_removeImage.setVisibility(View.GONE);
               mAdapter.postImageUri = null;
               mAdapter.notifyItemChanged(0);
               break;
           case R.id.bt_addFoto:
               CropImage.activity().setRequestedSize(1000,1000)
                       .setMinCropResultSize(1000,1000)
                       .setGuidelines(CropImageView.Guidelines.ON)
                       .start(getContext(), this);
               break;
           case R.id.bt_publicar:
               ShowProgressBar();
               final Publicacao publicacao = new Publicacao();
               publicacao.Mensagem = tb_descricao.getText().toString();
               publicacao.TimelineCategoriesId = feedCategoryId;

               if (mAdapter.postImageUri != null){
                   publicacao.Photo = ImageUtils.ConvertBitmapTo64(mAdapter.postImageUri.getPath());
               }

               if (mAdapter.postImageUri == null && (publicacao.Mensagem == null || publicacao.Mensagem.isEmpty())){
                   HiddenProgressBar();
                   Toast.makeText(getContext(),"Por favor, insira sua mensagem!",Toast.LENGTH_SHORT).show();
                   return;
               }

               Publicacao_API api = ServiceGenerator.retrofit(Usuario.class).create(Publicacao_API.class);

               Call<Publicacao> call = api.NewPost(ServiceGenerator.getHeaders(getActivity()),publicacao);
               call.enqueue(new Callback<Publicacao>() {
                   @Override
                   public void onResponse(Call<Publicacao> call, Response<Publicacao> response) {
                       if (response.isSuccessful()){
                           mAdapter.postTexto = "";
                           mAdapter.postImageUri = null;
                           Publicacao publicacao = response.body();
                           mList.add(1,publicacao);
                           mAdapter.notifyItemChanged(0);
                           mAdapter.notifyItemInserted(1);

                           // remover edit text e esconder fragment background
                           tb_descricao.setText("");
                           Img_postagem.setImageBitmap(null);
                           Img_postagem.setVisibility(View.GONE);
                           bt_removeImage.setVisibility(View.GONE);
                           frameBackground.setVisibility(View.GONE);
                           frameCard.setVisibility(View.GONE);
                           hideSoftKeyboard(tb_descricao);

                       }else {
                           // On an unsuccessful response the server's parsed error is shown, and
                           // the overlay stays open with its draft so the user can retry.
                           APIError error = ErrorUtils.parseError(response);
                           Toast.makeText(mFragment.getContext(),error.getError(),Toast.LENGTH_SHORT).show();
                       }
                       HiddenProgressBar();
                   }

                   @Override
                   public void onFailure(Call<Publicacao> call, Throwable t) {
                       Toast.makeText(getContext(),"Não foi possivel conectar-se ao servidor, tente novamente.",Toast.LENGTH_SHORT).show();
                       HiddenProgressBar();
                   }
               });
               break;
           case R.id.frame_background:
               frameBackground.setVisibility(View.GONE);
               frameCard.setVisibility(View.GONE);
               hideSoftKeyboard(tb_descricao);
               break;
       }
    }

    /**
     * Shows the keyboard only when the view accepts focus. SHOW_IMPLICIT makes it a non-forced
     * request.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyboard(View view) {
        // HIDE_IMPLICIT_ONLY hides the keyboard only when it was not shown with a forced request.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // para verificar se houve mudanças em uma publicação ap voltar na activity ImgPost
    @Override
    public void onResume() {
        Log.d("Resume","resume fragment feed");
        // Once any media screen has been opened, each resume redraws the row at imagePosition so
        // changes to that post become visible.
        if (viewFoto){
            mAdapter.notifyItemChanged(imagePosition);
            Log.d("Resume", "recycler atualiza");
        }
        super.onResume();
    }

    /**
     * Applies a like state to the post whose media was opened last; the count moves only when the
     * state changes. Example: Curtidas 7 with Curtiu true and atualizaLista(false) gives 6 and
     * false; calling it with true leaves 7. It does nothing until some media has been opened.
     */
    public void atualizaLista(boolean curtiu) {
        if (viewFoto){
            if (curtiu && !mList.get(imagePosition).Curtiu){
                Log.d("passgem","curtida++ ");
                mList.get(imagePosition).Curtidas += 1;
            }else if (!curtiu && mList.get(imagePosition).Curtiu){
                mList.get(imagePosition).Curtidas -= 1;
                Log.d("passgem","curtida-- ");

            }
            // imagePosition is the row recorded when the image was opened; if the list was refreshed
            // or shifted in between, this writes to whatever row now sits at that index.
            mList.get(imagePosition).Curtiu = curtiu;
            mAdapter.notifyItemChanged(imagePosition);
            Log.d("Resume", "recycler atualiza");
        }
    }
}
