/*
 * Shows the posts of one feed category in a vertical RecyclerView backed by FeedCategoryAdapter. A
 * swipe reloads page 1, and reaching the bottom of the list appends the next page, both through
 * Retrofit calls filtered by feedCategory.Id. The adapter holds the compose draft (postTexto,
 * postImageUri) and redraws it at position 0, which is why draft edits notify item 0 and new posts
 * go into index 1. When posting is enabled, the fragment also wires a compose card that lives in
 * the hosting activity's layout; its clicks come through onClick, while the adapter's own header
 * and row clicks come through onAdapterOnClickListener, and both paths share the same adapter
 * draft fields. Results from image cropping and Facebook sharing come back through
 * onActivityResult, matched by request code.
 */
package br.com.beltebex.project.TabFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import br.com.beltebex.project.API.Feed_Category_API;
import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.Activity.Pages.ImagePostActivity;
import br.com.beltebex.project.Activity.Pages.PostagemActivity;
import br.com.beltebex.project.Activity.Pages.UserProfileActivity;
import br.com.beltebex.project.Activity.Pages.VideoPostActivity;
import br.com.beltebex.project.Adapter.FeedCategoryAdapter;
import br.com.beltebex.project.Adapter.LikeAdapter;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Fragments.MainFragment;
import br.com.beltebex.project.Interface.FeedAdapterListeners;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.Interface.OnClickInterface;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Curtida;
import br.com.beltebex.project.POJO.Denuncia;
import br.com.beltebex.project.POJO.FeedCategory;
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
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Feed_category_tab_fragment extends MainFragment implements FeedAdapterListeners, View.OnClickListener, OnBottomReachedListener {
    /**
     * Holds this same instance; it is handed to the adapter as both the bottom-reached listener
     * and the click listener.
     */
    private Feed_category_tab_fragment mFragment;

    private FrameLayout frameBackground;
    private FrameLayout frameCard;
    private TextView bt_publicar;
    private ImageView bt_removeImage;
    private LinearLayout bt_addFoto;
    private ImageView Img_postagem;
    private EditText tb_descricao;
    private static final int SELECT_PICTURE = 55;
    /**
     * Request code given to the Facebook share callback registration; onActivityResult matches it
     * to hide the progress bar once the share screen returns.
     */
    private static final int COMPARTILHAR_POST = 56;

    /**
     * Starts as true but is overwritten in onCreate whenever arguments exist, so newInstance
     * decides whether scrolling can load more pages.
     */
    private boolean HavePaginate = true;
    private View mView;
    private RecyclerView mRecycler;
    private List<Publicacao> mList;
    private FeedCategoryAdapter mAdapter;
    private SwipeRefreshLayout swipeContainer;
    private boolean HavePost;
    /**
     * Fragment-side guard against overlapping page requests. It is separate from
     * mAdapter.isLoading, which onBottomScrollView and NextPageTimeline use as a "more pages
     * exist" flag.
     */
    private boolean isLoading = false;
    /**
     * Last page number requested. The list passed in through arguments counts as page 1, so after
     * two successful bottom loads this is 3.
     */
    private int page = 1;
    private boolean haveNext = true;

    /**
     * Adapter position of the post whose image or video was last opened; onResume and
     * atualizaLista redraw this row.
     */
    private int imagePosition;
    /**
     * Becomes true the first time a post's media is opened and is never reset in this class, so
     * every later resume redraws the row at imagePosition.
     */
    private boolean viewFoto = false;

    private OnClickInterface onClickInterface;
    /**
     * Kept in a field for the duration of the image load that ShareImageOnFacebook starts.
     */
    private Target shareTarget;

    /**
     * Puts every value into the arguments bundle so the fragment can be rebuilt from it. The list
     * must be Serializable at runtime or the cast throws ClassCastException, and the key
     * "feedCategoryId" holds the whole FeedCategory object, not just its id.
     */
    public static Feed_category_tab_fragment newInstance(List<Publicacao> lista, boolean HavePost, boolean HavePaginate, FeedCategory feedCategory) {
        Feed_category_tab_fragment fragment = new Feed_category_tab_fragment();
        Bundle args = new Bundle();
        args.putSerializable("Lista", (Serializable) lista);
        args.putBoolean("post", HavePost);
        args.putSerializable("feedCategoryId",feedCategory);
        args.putBoolean("paginate", HavePaginate);
        fragment.setArguments(args);
        return fragment;
    }
    private FeedCategory feedCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mList and feedCategory stay null. Refresh, paging, posting and
        // subscribing all read feedCategory.Id, so the fragment must be created through
        // newInstance.
        if (getArguments() != null) {
            HavePost = getArguments().getBoolean("post");
            HavePaginate = getArguments().getBoolean("paginate");
            mList = (List<Publicacao>) getArguments().getSerializable("Lista");
            feedCategory = (FeedCategory) getArguments().getSerializable("feedCategoryId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_fragment_feed, container, false);
        mFragment = this;

        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_post);
        LinearLayoutManager lnm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The adapter gets mList itself. The fragment later edits mList directly (remove, add at
        // index 1) and then calls the adapter's notify methods, so those steps expect the adapter
        // to read items from this list.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(lnm);
        mAdapter =  new FeedCategoryAdapter(getActivity(), mList, HavePost, feedCategory);
        // Registering the fragment here is what routes bottom-of-list events to onBottomScrollView
        // and row clicks to onAdapterOnClickListener.
        mAdapter.setmOnBottomReachedListener(mFragment);
        mAdapter.setmAdapterOnClickListener(mFragment);
        mRecycler.setAdapter(mAdapter);

        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);
        swipeContainer.setColorSchemeResources(R.color.colorAccent);
        // Pulling down replaces the list with page 1 through RefreshTimeline.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshTimeline();
            }
        });



        // These views are looked up in the activity's layout, not in mView. The activity must
        // therefore contain them whenever HavePost is true, or the setOnClickListener calls below
        // fail on null.
        if(HavePost) {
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
            // Tapping the dimmed background closes the compose card and hides the keyboard, but
            // leaves the draft text and image in place.
            frameBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameBackground.setVisibility(View.GONE);
                    frameCard.setVisibility(View.GONE);

                    hideSoftKeyboard(tb_descricao);
                }
            });
            tb_descricao.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Copies the whole text into the adapter draft on every keystroke and rebinds
                    // row 0, so the header preview always matches the card.
                    mAdapter.postTexto = tb_descricao.getText().toString();
                    mAdapter.notifyItemChanged(0);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // The avatar comes from the stored authenticated user; the same placeholder is shown
            // while loading and on error.
            ImageView img = (ImageView) getActivity().findViewById(R.id.iv_perfil);
            Picasso.with(getContext()).load(Authentication.getAuthenticated(getContext()).AvatarThumb).
                    placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(img);
        }

        return mView;
    }


    /**
     * Must be set before a subscription succeeds, because subscribeFeed's success handler calls
     * onClick on it without a null check.
     */
    public void setOnClickInterface(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    /**
     * Increments page before the request goes out; a page that fails or is dropped rolls it back,
     * so the next scroll asks for the same page again.
     */
    private void NextPageTimeline() {
        final Publicacao_API request = ServiceGenerator.retrofit().create(Publicacao_API.class);
        page++;
        isLoading = true;
        request.GetPosts(ServiceGenerator.getHeaders(getActivity()), page, feedCategory.Id).enqueue(new Callback<List<Publicacao>>() {
            @Override
            public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {
                if (response.isSuccessful() && validarIsVisivel()) {
                    // A null or empty page clears mAdapter.isLoading, and onBottomScrollView then
                    // stops asking for more pages.
                    if(response.body() == null || response.body().isEmpty()){
                        mAdapter.isLoading = false;
                    }
                    mAdapter.addList(response.body());
                } else {
                    page--;
                }
                // Cleared on every response, whether the page was used or rolled back, so a later
                // scroll can try again.
                isLoading = false;
            }

            @Override
            public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                page--;
                if (getContext() != null)
                    Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        });
    }
    /**
     * Resets page to 1 and hands the response to setListAndClear. It does not touch isLoading, and
     * it stops the swipe spinner in every outcome, including an unsuccessful response or a
     * fragment that is no longer visible.
     */
    public void RefreshTimeline(){
        final Publicacao_API request = ServiceGenerator.retrofit().create(Publicacao_API.class);
        page = 1;
        request.GetPosts(ServiceGenerator.getHeaders(getActivity()), page, feedCategory.Id).enqueue(new Callback<List<Publicacao>>() {
            @Override
            public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {
                if (response.isSuccessful() && validarIsVisivel()) {
                    mAdapter.setListAndClear(response.body());
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                if (getContext() != null)
                    Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the three-dot menu for the post at position. The delete entry is visible only when
     * the post's DonoPost flag is set, and the Retrofit instance is created once here for the
     * delete call.
     */
    private void showPopup(View v, final int position) {
        final Publicacao publicacao = mAdapter.getItem(position);
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_feed, popup.getMenu());
        if(!publicacao.DonoPost){
            popup.getMenu().findItem(R.id.item_excluir).setVisible(false);
        }
        final Retrofit retrofit = ServiceGenerator.retrofit();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_post:
                        Intent post = new Intent(getActivity(), PostagemActivity.class);
                        post.putExtra("publicacao", publicacao);
                        startActivity(post);
                        break;
                    case R.id.item_perfil:
                        Intent perfil = new Intent(getActivity(), UserProfileActivity.class);
                        perfil.putExtra("usuarioId", publicacao.Usuario.Id);
                        startActivity(perfil);
                        break;
                    case R.id.item_denunciar:
                        // The report reuses the post id. Only a successful response produces
                        // feedback; failures are silent.
                        Denuncia denuncia = Denuncia.PostReport(publicacao.Id);
                        ServiceGenerator.retrofit(Denuncia.class).create(Publicacao_API.class).Report(ServiceGenerator.getHeaders(getActivity()), denuncia).enqueue(new Callback<Denuncia>() {
                            @Override
                            public void onResponse(Call<Denuncia> call, Response<Denuncia> response) {
                                if (response.isSuccessful()) {
                                    Toast.makeText(getActivity(), "Obrigado por denunciar, iremos avaliar o mais rápido possível a postagem.", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Denuncia> call, Throwable t) {

                            }
                        });
                        break;
                    case R.id.item_excluir:
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage("Você realmente deseja deletar sua publicação?");
                        // Both "Cancelar" and "Não" only close the dialog; deletion runs only from
                        // "Sim".
                        alertDialogBuilder.setNeutralButton("Cancelar", null);
                        alertDialogBuilder.setNegativeButton("Não", null);
                        alertDialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The row is removed locally before the server answers, using the
                                // position captured when the menu opened. A failed delete only
                                // shows a toast and does not put the row back.
                                mList.remove(position);
                                mAdapter.notifyItemRemoved(position);
                                retrofit.create(Publicacao_API.class).DeletePost(ServiceGenerator.getHeaders(getActivity()), publicacao.Id).enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                        if (!response.isSuccessful()) {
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
                        alertDialogBuilder.show();
                        break;
                }
                // Returning false reports the menu item as not consumed by this listener.
                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onAdapterOnClickListener(View v, int position, final int arraySection) {
        final int id = v.getId();
        switch (arraySection) {
            case 0:
                switch (id){
                    case R.id.bt_addFoto:
                        // Starts the crop screen with this fragment as the receiver, so the result
                        // comes back to onActivityResult under
                        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. Both the requested size and
                        // the minimum crop size are 1000 by 1000.
                        CropImage.activity()
                                .setRequestedSize(1000, 1000)
                                .setMinCropResultSize(1000, 1000)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(getContext(), this);
                        break;
                    case R.id.bt_publicar:
                        // The progress bar goes up before validation, so the empty-draft branch
                        // below must hide it again before leaving.
                        ShowProgressBar();
                        Publicacao postagem = new Publicacao();
                        postagem.Mensagem = mAdapter.postTexto;
                        postagem.TimelineCategoriesId = feedCategory.Id;
                        if(mAdapter.postImageUri != null){
                            // The image is converted from the draft URI's file path into the Photo
                            // field before the emptiness check runs.
                            postagem.Photo = ImageUtils.ConvertBitmapTo64(mAdapter.postImageUri.getPath());
                        }

                        // A post is refused only when it has neither an image nor text; either one
                        // alone is enough. Text is not trimmed, so a message of one space is sent.
                        if(mAdapter.postImageUri == null && (postagem.Mensagem == null || postagem.Mensagem.isEmpty())){
                            HiddenProgressBar();
                            Toast.makeText(getContext(), "Por favor, insira sua mensagem!", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Call<Publicacao> request = ServiceGenerator.retrofit(Usuario.class).create(Publicacao_API.class).NewPost(ServiceGenerator.getHeaders(getActivity()), postagem);
                        // The compose state is cleared only once the post is accepted, so a failed
                        // request keeps the draft text and image for a retry.
                        request.enqueue(new Callback<Publicacao>() {
                            @Override
                            public void onResponse(Call<Publicacao> call, Response<Publicacao> response) {
                                if (response.isSuccessful()) {
                                    mAdapter.postTexto = "";
                                    mAdapter.postImageUri = null;
                                    Publicacao post = response.body();
                                    // The new post goes to index 1 so it appears right under the
                                    // compose header. Row 0 is then rebound to show the cleared
                                    // draft.
                                    mList.add(1, post);
                                    mAdapter.notifyItemChanged(0);
                                    mAdapter.notifyItemInserted(1);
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
                    case R.id.bt_removeImagem:
                        mAdapter.postImageUri = null;
                        mAdapter.notifyItemChanged(0);
                        break;
                    case R.id.frame_post:
                        // Opens the activity-level compose card. The frame and text fields used
                        // here are assigned only when HavePost is true.
                        frameBackground.setVisibility(View.VISIBLE);
                        frameCard.setVisibility(View.VISIBLE);
                        mRecycler.smoothScrollToPosition(0);
                        tb_descricao.requestFocus();
                        showSoftKeyboard(tb_descricao);
                }
                break;
            case 1:
                // In section 1 the adapter position indexes mList directly.
                final Publicacao publicacao = mList.get(position);
                switch (id){
                    case R.id.bt_curtir:
                        Publicacao_API curtidaRequest = ServiceGenerator.retrofit(Curtida.class).create(Publicacao_API.class);
                        // Likes toggle locally first: the flag and count change and the row
                        // redraws before the request goes out. For example, Curtiu false with
                        // Curtidas 4 becomes true and 5. Both request callbacks are empty, so a
                        // failed call leaves the local change in place.
                        if(!publicacao.Curtiu){
                            Curtida curtida = new Curtida();
                            curtida.PostId = publicacao.Id;
                            publicacao.Curtiu = true;
                            publicacao.Curtidas++;
                            mAdapter.notifyItemChanged(position);
                            curtidaRequest.LikePost(ServiceGenerator.getHeaders(getActivity()), curtida).enqueue(new Callback<Curtida>() {
                                @Override
                                public void onResponse(Call<Curtida> call, Response<Curtida> response) {

                                }

                                @Override
                                public void onFailure(Call<Curtida> call, Throwable t) {

                                }
                            });
                        } else {
                            publicacao.Curtiu = false;
                            publicacao.Curtidas--;
                            mAdapter.notifyItemChanged(position);
                            curtidaRequest.DeslikePost(ServiceGenerator.getHeaders(getActivity()), publicacao.Id).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {

                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {

                                }
                            });
                        }
                        break;
                    case R.id.tv_descricao:
                    case R.id.tv_comentarios:
                    case R.id.bt_comentar:
                        Intent post = new Intent(getActivity(), PostagemActivity.class);
                        post.putExtra("publicacao", publicacao);
                        startActivity(post);
                        break;
                    case R.id.bt_compartilhar:
                        ShareImageOnFacebook(publicacao);
                        break;
                    case R.id.img_publicacao:
                        // Records which row to redraw when the viewer closes, through onResume or
                        // atualizaLista.
                        imagePosition = position;
                        viewFoto = true;
                        // A non-empty Video string opens the video viewer; otherwise the image
                        // viewer opens.
                        if(publicacao.Video != null && !publicacao.Video.isEmpty()){
                            VideoPostActivity.launch(getActivity(), v, publicacao);
                        } else {
                            ImagePostActivity.launch(getActivity(), v, publicacao);
                        }
                        break;
                    case R.id.iv_opcoes:
                        showPopup(v, position);
                        break;
                    case R.id.icon_curtida:
                    case R.id.tv_curtidas:
                        ShowLikesDialog(publicacao.Id);
                        break;
                    // Any other view id inside a post row opens the author's profile.
                    default:
                        Intent perfil = new Intent(getActivity(), UserProfileActivity.class);
                        perfil.putExtra("usuarioId", publicacao.Usuario.Id);
                        startActivity(perfil);
                }
                break;
        }

    }

    /**
     * Tells the adapter a subscription is in progress, then sends the category id as a string
     * under the key "id". Any response with a non-null body counts as success, whatever its status
     * code; otherwise the error body is parsed and the adapter is told the subscription failed.
     */
    private void subscribeFeed(){
        mAdapter.subscribeRequest();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", Integer.toString(feedCategory.Id));
        ServiceGenerator.retrofit().create(Feed_Category_API.class).subscribeFeed(ServiceGenerator.getHeaders(getContext()), hashMap).enqueue(new Callback<FeedCategory>() {
            @Override
            public void onResponse(Call<FeedCategory> call, Response<FeedCategory> response) {
                if(response.body() != null){
                    Toast.makeText(getContext(), "Timeline registrada com sucesso!", Toast.LENGTH_SHORT).show();
                    mAdapter.subscribeSuccess(response.body());
                    // Informs whoever registered through setOnClickInterface that the subscription
                    // went through.
                    onClickInterface.onClick();
                } else {
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(getContext(), error.getError(), Toast.LENGTH_SHORT).show();
                    mAdapter.subscribeFailed();
                }
            }

            @Override
            public void onFailure(Call<FeedCategory> call, Throwable t) {
                Toast.makeText(getContext(), "Erro na conexão com o servidor...", Toast.LENGTH_SHORT).show();
                mAdapter.subscribeFailed();
            }
        });
    }

    @Override
    public void onSubscribeBtClick() {
        subscribeFeed();
    }

    /**
     * Opens a full-width dialog anchored to the bottom of the screen with a spinner that hides on
     * either outcome. On failure no adapter is set, so the list stays empty.
     */
    private void ShowLikesDialog(int publicacaoId) {
        final Dialog dialog = new Dialog(getActivity(), R.style.LikesDialog);
        dialog.setContentView(R.layout.dialog_likes);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setTitle("Curtidas");
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_likes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        ServiceGenerator.retrofit().create(Publicacao_API.class).GetLikes(ServiceGenerator.getHeaders(getActivity()), publicacaoId).enqueue(new Callback<List<Curtida>>() {
            @Override
            public void onResponse(Call<List<Curtida>> call, Response<List<Curtida>> response) {
                // The response body goes to LikeAdapter as it is, without checking isSuccessful.
                LikeAdapter adapter = new LikeAdapter(getActivity(), response.body());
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
     * Shows the progress bar, then creates a share dialog tied to this fragment and registers its
     * callback under COMPARTILHAR_POST. It then loads post.Photo and, once the bitmap arrives,
     * shares it as a single photo with a fixed hashtag. Only a successful share shows a message;
     * cancel and error do nothing.
     */
    public void ShareImageOnFacebook(Publicacao post) {
        ShowProgressBar();
        final ShareDialog shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(getActivity(), "Compartilhado com sucesso!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        }, COMPARTILHAR_POST);

        // Picasso keeps only a weak reference to a Target, so the fragment holds this one while it
        // loads.
        Picasso.with(getContext()).load(post.Photo).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();

                ShareHashtag hashTag = new ShareHashtag.Builder()
                        .setHashtag("#FOCOnline2021")
                        .build();
                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .setShareHashtag(hashTag)
                        .build();

                // The dialog is shown only after the bitmap has loaded; before that there is
                // nothing to share.
                shareDialog.show(photoContent);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Toast.makeText(getActivity(), "Não foi possivel compartilhar essa postagem", Toast.LENGTH_SHORT).show();
                HiddenProgressBar();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Picasso calls this when the load starts, so the progress bar is hidden at that
                // point, before the bitmap arrives.
                HiddenProgressBar();
            }
        });
    }

    /**
     * The three request-code checks are independent ifs, not an else-if chain. A crop that is
     * cancelled or fails leaves the current draft image unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == COMPARTILHAR_POST) {
            HiddenProgressBar();
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Stores the crop in the adapter draft and shows it in the activity card's
                // preview, so both compose surfaces show the same image.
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

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id){
            case R.id.bt_addFoto:
                CropImage.activity()
                        .setRequestedSize(1000, 1000)
                        .setMinCropResultSize(1000, 1000)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(getContext(), this);
                break;
            case R.id.bt_publicar:
                ShowProgressBar();
                Publicacao postagem = new Publicacao();
                // Read straight from the EditText. It normally equals mAdapter.postTexto, because
                // the TextWatcher mirrors every change.
                postagem.Mensagem = tb_descricao.getText().toString();
                postagem.TimelineCategoriesId = feedCategory.Id;
                if(mAdapter.postImageUri != null){
                    postagem.Photo = ImageUtils.ConvertBitmapTo64(mAdapter.postImageUri.getPath());
                }

                if(mAdapter.postImageUri == null && (postagem.Mensagem == null || postagem.Mensagem.isEmpty())){
                    HiddenProgressBar();
                    Toast.makeText(getContext(), "Por favor, insira sua mensagem!", Toast.LENGTH_SHORT).show();
                    break;
                }
                Call<Publicacao> request = ServiceGenerator.retrofit(Usuario.class).create(Publicacao_API.class).NewPost(ServiceGenerator.getHeaders(getActivity()), postagem);
                request.enqueue(new Callback<Publicacao>() {
                    @Override
                    public void onResponse(Call<Publicacao> call, Response<Publicacao> response) {
                        if (response.isSuccessful()) {
                            mAdapter.postTexto = "";
                            mAdapter.postImageUri = null;
                            Publicacao post = response.body();
                            mList.add(1, post);
                            mAdapter.notifyItemChanged(0);
                            mAdapter.notifyItemInserted(1);
                            // setText fires the TextWatcher, which writes the empty text into
                            // postTexto again and rebinds row 0.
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
            case R.id.bt_removeImagem:
                // Clears both the card preview and the adapter draft, so neither surface keeps
                // showing the removed image.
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
        }
    }
    /**
     * The keyboard is requested only if the view actually takes focus; SHOW_IMPLICIT marks it as
     * shown by the app rather than by the user.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    /**
     * Skips the work when the fragment is detached. With HIDE_IMPLICIT_ONLY, a keyboard the user
     * opened explicitly may stay on screen.
     */
    public void hideSoftKeyboard(View view) {
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onResume() {
        Log.d("Resume", "resume fragment feed");
        // Redraws the last opened post so changes made in the viewer show up after returning.
        if(viewFoto) {
            mAdapter.notifyItemChanged(imagePosition);
            Log.d("Resume", "recycler atualiza");
        }
        super.onResume();
    }
    /**
     * Applies the like state reported by the viewer to the last opened post and changes the count
     * only when the state actually flips. For example, Curtiu false with Curtidas 7 and curtiu
     * true gives true and 8; a second call with true leaves 8.
     */
    public void atualizaLista(boolean curtiu){
        if(viewFoto) {
            if(curtiu && mList.get(imagePosition).Curtiu == false) {
                    Log.d("passgem", "curtida++ ");
                    mList.get(imagePosition).Curtidas = mList.get(imagePosition).Curtidas + 1;
            } else if(!curtiu && mList.get(imagePosition).Curtiu){
                mList.get(imagePosition).Curtidas = mList.get(imagePosition).Curtidas - 1;
                Log.d("passgem", "curtida-- ");
            }
            mList.get(imagePosition).Curtiu = curtiu;
            mAdapter.notifyItemChanged(imagePosition);
            Log.d("Resume", "recycler atualiza");

        }
    }
    /**
     * Pages only when the list exists, paging is enabled, no page request is pending and the last
     * page was not empty.
     */
    @Override
    public void onBottomScrollView() {
        if(mList != null && HavePaginate && !isLoading && mAdapter.isLoading){
            NextPageTimeline();
        }
    }
}
