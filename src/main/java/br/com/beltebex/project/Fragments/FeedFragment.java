/*
 * Shows a list of Publicacao posts in a RecyclerView through FeedAdapter, and turns taps on its
 * rows into Retrofit calls built by ServiceGenerator or into new screens. When HavePost is set, it
 * also wires a post composer whose views live in the host activity. The draft text and the cropped
 * image Uri are kept in the adapter's postTexto and postImageUri, so adapter row 0 can show them,
 * and a successful post is inserted at list index 1. Loading more and refreshing are handed to the
 * FeedInterface, which answers through isPaging, successfulPagination, isRefreshing,
 * successfulRefresh or stopPaginate. Like changes, deletes, reports, the likes dialog and Facebook
 * photo sharing are handled here too.
 */
package br.com.beltebex.project.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.view.WindowManager;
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
import br.com.beltebex.project.Interface.FeedAdapterListeners;
import br.com.beltebex.project.Interface.FeedInterface;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Curtida;
import br.com.beltebex.project.POJO.Denuncia;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Serves as its own FeedAdapterListeners, as the click listener for the activity-level composer
 * views and as OnBottomReachedListener, so adapter rows, composer views and scroll-end events all
 * come back to methods of this class.
 */
public class FeedFragment extends MainFragment implements FeedAdapterListeners, View.OnClickListener, OnBottomReachedListener {
    private View mView;
    /**
     * When true, onCreateView looks up and wires the composer views; when false and the list is
     * null or empty, a message replaces the list.
     */
    private boolean HavePost = false;
    public FeedAdapter mAdapter;
    /**
     * Code here indexes this list with adapter positions, as in mList.get(position) and
     * mList.remove(position), and announces each change to mAdapter with the same index.
     */
    private List<Publicacao> mList;
    private RecyclerView mRecycler;
    /**
     * Self reference set in onCreateView and passed to the adapter as its listeners; the inner
     * callbacks reach mList and mAdapter through it.
     */
    private FeedFragment mFragment;
    private LinearLayout bt_addFoto ;
    private TextView bt_publicar;
    private ImageView Img_postagem;
    private ImageView bt_removeImage ;
    private SwipeRefreshLayout swipeContainer;
    private EditText tb_descricao ;
    private FrameLayout frameCard;
    private FrameLayout frameBackground;
    /**
     * Adapter position of the last post whose photo or video was opened; onResume and
     * atualizaLista read it.
     */
    private int imagePosition;
    /**
     * Starts from the paginate argument, is cleared by stopPaginate and is set again by
     * successfulRefresh; onBottomScrollView checks it.
     */
    private boolean HavePaginate = true;
    FeedInterface feedInterface;
    private boolean isLoading = false;
    private int page = 1;
    private boolean haveNext = true;
    /**
     * Set when a post's media viewer opens and never reset in this class, so every later resume
     * redraws the row at imagePosition.
     */
    private boolean viewFoto = false;
    /**
     * Overwritten by each call to ShareImageOnFacebook.
     */
    private Target shareTarget;
    private static final int SELECT_PICTURE = 55;
    /**
     * Request code registered with the ShareDialog callback; onActivityResult only uses it to hide
     * the progress bar.
     */
    private static final int COMPARTILHAR_POST = 56;

    /**
     * Packs the arguments that onCreate reads. The list is cast to Serializable, so a list
     * implementation that is not Serializable throws ClassCastException here.
     */
    public static FeedFragment newInstance(List<Publicacao> mList, boolean HavePost, boolean HavePaginate) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();

        args.putSerializable("list", (Serializable) mList);
        args.putBoolean("post", HavePost);
        args.putBoolean("paginate", HavePaginate);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the swipe-refresh and bottom-reached events; while it is null, both gestures do
     * nothing.
     */
    public void setFeedInterface(FeedInterface feedInterface){
        this.feedInterface = feedInterface;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, HavePost stays false, HavePaginate stays true and mList stays null,
        // so onCreateView shows the empty message.
        if (getArguments() != null) {
            HavePost = getArguments().getBoolean("post");
            HavePaginate = getArguments().getBoolean("paginate");
            mList = (List<Publicacao>) getArguments().getSerializable("list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_fragment_feed, container, false);
        // Must be set before createRecyclerView, which registers mFragment as the adapter's
        // listeners.
        mFragment = this;
        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_post);

        // The empty message is shown only for a feed without the composer; with the composer, the
        // list stays visible even when mList is empty.
        if (HavePost == false ) {
            if(mList == null || mList.size() <= 0) {
                mRecycler.setVisibility(View.GONE);
                mView.findViewById(R.id.tab_msg).setVisibility(View.VISIBLE);
            }
        }
        createRecyclerView();

        //Find the SwipeRefreshLayout in the layout
        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);
        swipeContainer.setColorSchemeResources(R.color.colorAccent);

        //A Callback that triggers every time the user refresh the list
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This only asks the owner for fresh data. The spinner keeps turning until
                // isRefreshing(false) is called, and the new rows arrive through
                // successfulRefresh.
                if(feedInterface != null) { feedInterface.onSwipeRefresh(); }
            }
        });

        //Metodos de post
        if (HavePost == true){
            // These views are looked up in the host activity, not in mView. A feed with HavePost
            // therefore needs an activity layout that holds all of these ids, or the listener
            // calls below fail on null.
            frameBackground = (FrameLayout) getActivity().findViewById(R.id.frame_background);
            frameCard =  (FrameLayout) getActivity().findViewById(R.id.frame_card);
            bt_removeImage = (ImageView) getActivity().findViewById(R.id.bt_removeImagem);
            Img_postagem = (ImageView) getActivity().findViewById(R.id.img_postagem);
            bt_addFoto = (LinearLayout) getActivity().findViewById(R.id.bt_addFoto);
            tb_descricao  = (EditText) getActivity().findViewById(R.id.tb_texto_card);
            bt_publicar  =  (TextView) getActivity().findViewById(R.id.bt_publicar);

            bt_removeImage.setOnClickListener(this);
            bt_addFoto.setOnClickListener(this);
            bt_publicar.setOnClickListener(this);

            // Tapping the dimmed background closes the composer overlay and its keyboard, and
            // keeps the draft.
            frameBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frameBackground.setVisibility(View.GONE);
                    frameCard.setVisibility(View.GONE);
                    hideSoftKeyboard(tb_descricao);
                }
            });
            tb_descricao.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                @Override
                public void afterTextChanged(Editable editable) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Copies every edit into the adapter's draft and redraws row 0. mAdapter
                    // already exists here because createRecyclerView ran earlier in this method.
                    mAdapter.postTexto =  tb_descricao.getText().toString();
                    mAdapter.notifyItemChanged(0);
                }
            });
            ImageView iv_perfil = (ImageView) getActivity().findViewById(R.id.iv_perfil);
            // Loads the AvatarThumb of the authenticated account into the composer, and uses
            // nopicture while loading and on error.
            Picasso.with(getContext())
                    .load(Authentication.getAuthenticated(getContext()).AvatarThumb)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(iv_perfil);
        }

        return mView;
    }

    /**
     * Builds the vertical list and a new FeedAdapter from mList and HavePost. It needs mRecycler
     * and mFragment to be set first, and runs on each onCreateView, so a recreated view gets a
     * fresh adapter.
     */
    void createRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(linearLayoutManager);

        mAdapter = new FeedAdapter(getActivity(), mList, HavePost);
        mAdapter.setmOnBottomReachedListener(mFragment);
        mAdapter.setmAdapterOnClickListener(mFragment);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * The Publicacao is read when the popup opens and is captured. Profile, post page, report and
     * the delete request use that object, while the local removal uses the captured position.
     */
    private void showPopup(View v, final int position) {
        final Publicacao publicacao = mAdapter.getItem(position);
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_feed, popup.getMenu());
        // The delete item is hidden unless publicacao.DonoPost is true.
        if(!publicacao.DonoPost) { popup.getMenu().findItem(R.id.item_excluir).setVisible(false); }
        final Retrofit retrofit = ServiceGenerator.retrofit();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_perfil:
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("usuarioId", publicacao.Usuario.Id);
                        startActivity(intent);
                        break;
                    case R.id.item_post:
                        Intent intent2 = new Intent(getActivity(), PostagemActivity.class);
                        intent2.putExtra("publicacao", publicacao);
                        startActivity(intent2);
                        break;

                    case R.id.item_denunciar:
                        // Reports are sent without a confirmation step. Only a successful response
                        // shows the thank-you toast; an error response or a failure shows nothing.
                        final Denuncia denuncia = Denuncia.PostReport(publicacao.Id);
                        Retrofit retrofitDenuncia = ServiceGenerator.retrofit(Denuncia.class);
                        final Publicacao_API postApi = retrofitDenuncia.create(Publicacao_API.class);
                        postApi.Report(ServiceGenerator.getHeaders(getActivity()), denuncia)
                                .enqueue(new Callback<Denuncia>() {
                                    @Override
                                    public void onResponse(Call<Denuncia> call, Response<Denuncia> response) {
                                        if(response.isSuccessful()){
                                            Toast.makeText(getActivity(), "Obrigado por denunciar, iremos avaliar o mais rápido possível a postagem.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    @Override
                                    public void onFailure(Call<Denuncia> call, Throwable t) {

                                    }
                                });

                        break;
                    case R.id.item_excluir:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Você realmente deseja deletar sua publicação?");
                        builder.setNeutralButton("Cancelar", null);
                        builder.setNegativeButton("Não", null);
                        builder.setPositiveButton("Sim", new AlertDialog.OnClickListener(){
                            public void onClick(DialogInterface dialog, int arg1) {
                                // The row is removed from the list and the adapter at once, before
                                // the request is sent. The callbacks only show toasts and do not
                                // touch the list.
                                mList.remove(position);
                                mAdapter.notifyItemRemoved(position);

                                final Publicacao_API postApi = retrofit.create(Publicacao_API.class);

                                Call<Void> call =  postApi.DeletePost(ServiceGenerator.getHeaders(getActivity()), publicacao.Id);
                                call.enqueue(new Callback<Void>() {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            if(!response.isSuccessful()){ Toast.makeText(getActivity(), "Não foi possivel remover sua postagem", Toast.LENGTH_LONG).show(); }
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {
                                            Toast.makeText(getActivity(), "Erro ao comunicar-se com o servidor", Toast.LENGTH_LONG).show();
                                        }
                                });
                            }
                        });
                        builder.show();

                        break;

                    default:
                        return false;
                }

                return false;
            }
        });

        popup.show();
    }

    /**
     * tipo tells which kind of row raised the click: 0 for the composer row, whose draft lives in
     * the adapter, and 1 for a post row, where position indexes mList. Any other tipo does
     * nothing.
     */
    @Override
    public void onAdapterOnClickListener(View v ,final int position, int tipo) {
        int id = v.getId();
        if(tipo == 0){
            switch (id) {
                case R.id.bt_publicar: //Publicação
                    ShowProgressBar();
                    Publicacao post = new Publicacao();
                    // This path takes the text from the adapter draft, while onClick reads
                    // tb_descricao; both then build the same NewPost request.
                    post.Mensagem = mAdapter.postTexto;
                    if(mAdapter.postImageUri != null){
                        post.Photo = ImageUtils.ConvertBitmapTo64(mAdapter.postImageUri.getPath());
                    }

                    // A post needs text or an image. Empty or null text with no image is refused
                    // before any network call, and an image alone is accepted. For example,
                    // Mensagem "" with postImageUri null shows the toast and hides the progress
                    // bar again.
                    if (mAdapter.postImageUri == null && (post.Mensagem == null || post.Mensagem.isEmpty())) {
                        HiddenProgressBar();
                        Toast.makeText(getContext(), "Por favor, insira sua mensagem!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Service Generatro para postagem
                    Retrofit retrofit = ServiceGenerator.retrofit(Usuario.class);
                    Call<Publicacao> call = retrofit.create(Publicacao_API.class).NewPost(ServiceGenerator.getHeaders(getActivity()), post);

                    // The draft is cleared only when the post succeeds, so a failed post keeps the
                    // text and image in the composer for a retry.
                    call.enqueue(new Callback<Publicacao>() {
                        @Override
                        public void onResponse(Call<Publicacao> call, Response<Publicacao> response) {
                            if (response.isSuccessful()) {
                                mAdapter.postTexto = "";
                                mAdapter.postImageUri = null;
                                Publicacao publicacao = response.body();
                                // Index 1 puts the new post just after entry 0 and matches the
                                // notifyItemInserted(1) call below.
                                mFragment.mList.add(1, publicacao);
                                // Row 0 is refreshed because postTexto and postImageUri were
                                // just cleared, so the composer row must redraw empty.
                                mFragment.mAdapter.notifyItemChanged(0);
                                mFragment.mAdapter.notifyItemInserted(1);
                            } else {
                                // A non-success response is parsed into an APIError, and its
                                // message is shown as a toast.
                                APIError error = ErrorUtils.parseError(response);
                                Toast.makeText(getContext(), error.getError(), Toast.LENGTH_SHORT).show();
                            }
                            HiddenProgressBar();
                        }

                        @Override
                        public void onFailure(Call<Publicacao> call, Throwable t) {
                            Toast.makeText(getContext(), "Não foi possivel conectar-se ao servidor, tente novamente.", Toast.LENGTH_SHORT).show();
                            HiddenProgressBar();
                        }
                    });
                    break;

                case R.id.bt_addFoto: //Adicionar Foto
                    // Starts the cropper with this fragment as the target, so the result comes
                    // back to this class's onActivityResult. The requested size and the minimum
                    // result size are both 1000 by 1000.
                    CropImage.activity()
                            .setRequestedSize(1000, 1000)
                            .setMinCropResultSize(1000,1000)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(getContext(), this);
                    break;

                case R.id.bt_removeImagem: //Remover imagem
                    // Clears only the adapter's image; the activity-level preview is cleared by
                    // onClick instead.
                    mAdapter.postImageUri = null;
                    mAdapter.notifyItemChanged(0);
                    break;

                // Opens the composer overlay, scrolls the list back to row 0 and focuses the text
                // box so the keyboard can appear. It relies on frameBackground and tb_descricao,
                // which are set only when HavePost is true.
                case R.id.frame_post: //Abrir campo de texto e validações da publicação
                    frameBackground.setVisibility(View.VISIBLE);
                    frameCard.setVisibility(View.VISIBLE);
                    mRecycler.smoothScrollToPosition(0);
                    tb_descricao.requestFocus();
                    showSoftKeyboard(tb_descricao);
                    break;

                default:
                    break;
            }
        }

        if(tipo == 1){
            // Read once, so every branch below acts on the same post.
            final Publicacao publicacao = mList.get(position);
            switch (id) {
                case R.id.bt_curtir: // Curtir e Descurtir publicação

                    // Likes toggle locally first: Curtiu flips, Curtidas moves by one and the row
                    // redraws before the request is sent. Both callbacks are empty, so the local
                    // state stays as set whatever the server answers. For example, Curtidas 7 with
                    // Curtiu false becomes 8 with Curtiu true.
                    Publicacao_API api = ServiceGenerator.retrofit(Curtida.class).create(Publicacao_API.class);
                    //Curtir a publicacao
                    if (publicacao.Curtiu == false){
                        Curtida curtida = new Curtida();
                        curtida.PostId = publicacao.Id;
                        publicacao.Curtiu = true;
                        publicacao.Curtidas +=1;
                        mAdapter.notifyItemChanged(position);

                        api.LikePost(ServiceGenerator.getHeaders(getActivity()), curtida).enqueue(new Callback<Curtida>() {
                            @Override
                            public void onResponse(Call<Curtida> call, Response<Curtida> response) {}
                            @Override
                            public void onFailure(Call<Curtida> call, Throwable t) { }
                        });

                    }else{
                        publicacao.Curtiu = false;
                        publicacao.Curtidas -=1;
                        mAdapter.notifyItemChanged(position);
                        api.DeslikePost(ServiceGenerator.getHeaders(getActivity()), publicacao.Id)
                                .enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) { }
                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {  }
                                });
                    }
                    break;

                case R.id.img_publicacao: //Visualizar foto da publicação
                    // Remembered so that onResume and atualizaLista can redraw or adjust this row
                    // after the viewer closes.
                    imagePosition = position;
                    viewFoto = true;
                    // A null or empty Video opens the image viewer; any other value opens the
                    // video viewer.
                    if(publicacao.Video == null || publicacao.Video.isEmpty()){
                        ImagePostActivity.launch(getActivity(), v, publicacao);
                    }else {
                        VideoPostActivity.launch(getActivity(), v, publicacao);
                    }

                    break;

                case R.id.tv_comentarios:
                case R.id.bt_comentar:
                case R.id.tv_descricao: //Navegar para a pagina da postagem
                    Intent intent = new Intent(getActivity(), PostagemActivity.class);
                    intent.putExtra("publicacao", publicacao);
                    startActivity(intent);
                    break;

                case R.id.iv_opcoes: //Abrir Popup Menu
                    showPopup(v, position);
                    break;

                case R.id.bt_compartilhar:
                    ShareImageOnFacebook(publicacao);
                    break;

                case R.id.icon_curtida:
                case R.id.tv_curtidas:
                    ShowLikesDialog(publicacao.Id);
                    break;

                default:
                    // Any other view in a post row that is not matched above opens the profile of
                    // publicacao.Usuario.
                    Intent perfil = new Intent(getActivity(), UserProfileActivity.class);
                    perfil.putExtra("usuarioId", publicacao.Usuario.Id);
                    startActivity(perfil);
                    break;
            }
        }
    }

    /**
     * Shows a full-width dialog at the bottom of the screen that lists the likes of post PostId.
     * The dialog opens at once with its spinner, and the list fills in when GetLikes answers.
     */
    private void ShowLikesDialog(int PostId) {
        //Creating dialog visual
        final android.app.Dialog dialog = new android.app.Dialog(getActivity(), R.style.LikesDialog);
        dialog.setContentView(R.layout.dialog_likes);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setTitle("Curtidas");

        //Config list
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_likes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        //Connecting API

        Retrofit retrofit = ServiceGenerator.retrofit();
        Publicacao_API api = retrofit.create(Publicacao_API.class);
        Call<List<Curtida>> call = api.GetLikes(ServiceGenerator.getHeaders(getActivity()),PostId);

        call.enqueue(new Callback<List<Curtida>>() {
            @Override
            public void onResponse(Call<List<Curtida>> call, Response<List<Curtida>> response) {
                // The adapter is built from the body as it was returned. Both callbacks hide the
                // spinner, so after a failure the dialog shows an empty list.
                LikeAdapter adap = new LikeAdapter(getActivity(), response.body());
                recyclerView.setAdapter(adap);
                dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Curtida>> call, Throwable t) {
                dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });

        //show dialog
        dialog.show();
    }

    /**
     * Loads the post's Photo with Picasso and opens the Facebook share dialog with that bitmap and
     * a fixed hashtag. The progress bar shown here is hidden when the bitmap loads, when it fails,
     * or in onActivityResult for COMPARTILHAR_POST.
     */
    public void ShareImageOnFacebook(final Publicacao publicacao) {
        ShowProgressBar();
        final ShareDialog dialog = new ShareDialog(this);

        // Share outcomes come back through this callback. Only success shows a toast; cancel and
        // error are ignored.
        dialog.registerCallback(
                CallbackManager.Factory.create(),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Toast.makeText(getActivity(), "Compartilhado com sucesso!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onError(FacebookException error) {}

                }, COMPARTILHAR_POST);

        // Picasso keeps only a weak reference to a Target, so the fragment holds this one in
        // shareTarget until the bitmap arrives.
        Picasso.with(getContext()).load(publicacao.Photo).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .setShareHashtag(new ShareHashtag.Builder()
                                .setHashtag("#FOCOnline2021")
                                .build())
                        .build();
                // The dialog can open only after the bitmap arrives, because the share content is
                // built from that bitmap.
                dialog.show(content);
                HiddenProgressBar();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Toast.makeText(getActivity(), "Não foi possivel compartilhar essa postagem", Toast.LENGTH_SHORT).show();
                HiddenProgressBar();
            }

            // onPrepareLoad runs before every load starts, so the progress bar stays up until the
            // bitmap arrives or fails.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three request-code checks are separate ifs, so each result is matched on its code
        // alone.
        if(requestCode == COMPARTILHAR_POST){
            HiddenProgressBar();
        }

        // Result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Only a confirmed crop updates the draft; a cancelled crop keeps any earlier image.
            // The preview views used here come from the HavePost setup in onCreateView.
            if (resultCode == Activity.RESULT_OK) {
                mAdapter.postImageUri = result.getUri();
                mAdapter.notifyItemChanged(0);
                bt_removeImage.setVisibility(View.VISIBLE);
                Img_postagem.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(result.getUri()).into(Img_postagem);
            }
        }

        if(requestCode == 999){
            Log.d("passgem", "Passagem Perfil_tab_feed okay");
        }
    }

    /**
     * Handles the composer views that live in the host activity; these listeners are registered
     * only when HavePost is true.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_publicar: //Publicação
                ShowProgressBar();
                Publicacao post = new Publicacao();
                // The text is read from the EditText itself, not from the adapter draft.
                post.Mensagem = tb_descricao.getText().toString();
                if(mAdapter.postImageUri != null){
                    post.Photo = ImageUtils.ConvertBitmapTo64(mAdapter.postImageUri.getPath());
                }


                if (mAdapter.postImageUri == null && (post.Mensagem == null || post.Mensagem.isEmpty())) {
                    HiddenProgressBar();
                    Toast.makeText(getContext(), "Por favor, insira sua mensagem!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Service Generatro para postagem
                Retrofit retrofit = ServiceGenerator.retrofit(Usuario.class);
                Call<Publicacao> call = retrofit.create(Publicacao_API.class).NewPost(ServiceGenerator.getHeaders(getActivity()), post);

                // The adapter's draft, like tb_descricao, is cleared only on success, so a failed
                // post keeps the text and image for a retry.
                call.enqueue(new Callback<Publicacao>() {
                    @Override
                    public void onResponse(Call<Publicacao> call, Response<Publicacao> response) {
                        if (response.isSuccessful()) {
                            mAdapter.postTexto = "";
                            mAdapter.postImageUri = null;
                            Publicacao publicacao = response.body();

                            mFragment.mList.add(1, publicacao);
                            mFragment.mAdapter.notifyItemChanged(0);
                            mFragment.mAdapter.notifyItemInserted(1);


                            // Clearing the EditText also fires the TextWatcher, which sets
                            // postTexto to empty again and redraws row 0. The lines after it hide
                            // the preview, the overlay and the keyboard.
                            tb_descricao.setText("");
                            Img_postagem.setImageBitmap(null);
                            Img_postagem.setVisibility(View.GONE);
                            bt_removeImage.setVisibility(View.GONE);
                            frameBackground.setVisibility(View.GONE);
                            frameCard.setVisibility(View.GONE);
                            hideSoftKeyboard(tb_descricao);
                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(getContext(), error.getError(), Toast.LENGTH_SHORT).show();
                        }
                        HiddenProgressBar();
                    }

                    @Override
                    public void onFailure(Call<Publicacao> call, Throwable t) {
                        Toast.makeText(getContext(), "Não foi possivel conectar-se ao servidor, tente novamente.", Toast.LENGTH_SHORT).show();
                        HiddenProgressBar();
                    }
                });
                break;

            case R.id.bt_addFoto: //Adicionar Foto
                CropImage.activity()
                        .setRequestedSize(1000, 1000)
                        .setMinCropResultSize(1000,1000)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(getContext(), this);
                break;

            case R.id.bt_removeImagem: //Remover imagem
                // Clears both the visible preview and the adapter's image, unlike the tipo 0 path,
                // which clears only the adapter's image.
                Img_postagem.setImageBitmap(null);
                Img_postagem.setVisibility(View.GONE);
                bt_removeImage.setVisibility(View.GONE);
                mAdapter.postImageUri = null;
                mAdapter.notifyItemChanged(0);
                break;

            case R.id.frame_background:
                frameBackground.setVisibility(View.GONE);
                frameCard.setVisibility(View.GONE);
                hideSoftKeyboard(tb_descricao);
                break;

            default:
                break;
        }
    }

    /**
     * The keyboard is requested only when the view actually takes focus, and SHOW_IMPLICIT lets
     * the system decline to show it.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    public void hideSoftKeyboard(View view){
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly, which matches
        // the SHOW_IMPLICIT request in showSoftKeyboard.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onResume() {
        Log.d("Resume","resume fragment feed");
        // Redraws the last opened post, so any change made in the viewer shows when the feed
        // returns.
        if (viewFoto) {
            mAdapter.notifyItemChanged(imagePosition);
            Log.d("Resume","recycler atualiza");
        }
        super.onResume();
    }

    /**
     * Applies a like state from the media viewer to the post at imagePosition, and changes
     * Curtidas only when the state really flips. For example, curtiu true on a post with Curtiu
     * false and Curtidas 4 gives 5 and true, while curtiu true on an already liked post leaves
     * Curtidas as it is. Nothing happens until some post has been opened.
     */
    public void atualizaLista(boolean curtiu) {
        if (viewFoto) {
            if (curtiu && mList.get(imagePosition).Curtiu != true) {
                Log.d("passgem", "curtida++ ");
                mList.get(imagePosition).Curtidas = mList.get(imagePosition).Curtidas + 1;
            }
            else if(!curtiu && mList.get(imagePosition).Curtiu == true) {
                mList.get(imagePosition).Curtidas = mList.get(imagePosition).Curtidas - 1;
                Log.d("passgem", "curtida-- ");
            }
            mList.get(imagePosition).Curtiu = curtiu;
            mAdapter.notifyItemChanged(imagePosition);
            Log.d("Resume","recycler atualiza");
        }
    }

    //FeedAdapterListeners
    @Override
    public void onSubscribeBtClick() { }

    //OnBottomReachedListener
    @Override
    public void onBottomScrollView() {
        // Both conditions must hold: pagination is still on and a receiver is set.
        if(HavePaginate == true && feedInterface != null){
            feedInterface.onBottomReached();
        }
    }

    /**
     * Sets the adapter's isLoading flag without asking for a redraw.
     */
    public void isPaging(Boolean isLoading){ mAdapter.isLoading = isLoading; }
    /**
     * Appends a loaded page through the adapter.
     */
    public void successfulPagination(List<Publicacao> list){ mAdapter.addList(list); }

    public void isRefreshing(Boolean isRefreshing) { swipeContainer.setRefreshing(isRefreshing); }
    /**
     * A refresh turns pagination back on after stopPaginate and replaces the rows through the
     * adapter.
     */
    public void successfulRefresh(List<Publicacao> list){
        HavePaginate = true;
        mAdapter.setListAndClear(list);
    }

    /**
     * Stops paging until the next successfulRefresh: bottom events are no longer forwarded, the
     * loading flag is cleared and every row is redrawn.
     */
    public void stopPaginate(){
        HavePaginate = false;
        mAdapter.isLoading = false;
        mAdapter.notifyDataSetChanged();
    }
}
