/*
 * Shows a single post with its paged comments. The post arrives either as a Serializable
 * "publicacao" extra or as a "post_id" string, in which case it is fetched first and comments load
 * only after it arrives. The first comment page creates the adapter; later pages are appended when
 * the adapter reports the bottom was reached. The user can comment with text, a cropped photo, or
 * both. They can also like or unlike with an immediate local update and see who liked in a bottom
 * dialog. Back navigation picks a feed screen from the launch extras and the post's category.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.Adapter.ComentarioAdapter;
import br.com.beltebex.project.Adapter.LikeAdapter;
import br.com.beltebex.project.Classes.Comentario;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.OnBottomReachedListener;
import br.com.beltebex.project.Interface.PostOnClickListener;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Curtida;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The comment adapter drives like(), showWhoLiked() and onBottomScrollView() through these two
 * listener interfaces.
 */
public class PostagemActivity extends BaseActivity implements PostOnClickListener, OnBottomReachedListener {
    public ImageView Perfil, ImagePublicacao, ImagePlay, Opcoes, icon_curtir, bt_comentar, icon_curtida,
            avatar, addPhotoButton, commentPhoto;

    public EditText et_comentario;
    public TextView Nome, Horario, Descricao, texto_curtir, qtd_comentarios, qtd_curtidas;
    private Publicacao mPublicacao;
    public LinearLayout info, bt_curtir;
    private ComentarioAdapter mAdapter;
    private RecyclerView mRecycler;
    /**
     * This activity, kept so it can be passed to the adapter as both listeners and as the context
     * for Glide.
     */
    private PostagemActivity mContext;
    /**
     * The post id used for comment requests and by the back-navigation check. It stays 0 when
     * neither extra is present.
     */
    private int Post_id;
    Usuario mUserLogged;
    boolean hasNextPage = true;
    /**
     * Set by fillData when only a post id was given. onCreate then skips the immediate comment
     * fetch, because getPublicacao triggers it once the post exists.
     */
    private boolean loadByNotification = false;
    /**
     * 1-based comment page. Page 1 builds the adapter; higher pages append to it.
     */
    private int page = 1;
    /**
     * Non-null means a cropped photo is attached to the next comment. deleteCommentPhotoPreview
     * clears it.
     */
    private Uri commentPhotoURI;
    LinearLayoutManager commentsManager;
    LinearLayout commentPhotoContainer, removeCommentPhotoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecycler = findViewById(R.id.rv_comentarios);
        mContext = this;
        setActionBarTitle(R.string.title_publicacao);
        constructor();
        // Must run before the check below, because it is what sets loadByNotification.
        fillData();

        if(!loadByNotification) {
            fetchComments();
        }

        loadByNotification = false;
    }

    void constructor() {

        Perfil = findViewById(R.id.img_perfil);
        ImagePublicacao = findViewById(R.id.img_publicacao);
        ImagePlay = findViewById(R.id.img_play);
        Opcoes = findViewById(R.id.iv_opcoes);
        icon_curtir = findViewById(R.id.icon_curtir);
        bt_comentar = findViewById(R.id.bt_enviar);
        icon_curtida = findViewById(R.id.icon_like);
        avatar = findViewById(R.id.iv_avatar);
        addPhotoButton = findViewById(R.id.bt_add_photo);
        commentPhoto = findViewById(R.id.iv_comment_photo);
        commentPhotoContainer = findViewById(R.id.ll_comment_photo);

        info = findViewById(R.id.ll_info);
        bt_curtir = findViewById(R.id.bt_curtir);

        removeCommentPhotoButton = findViewById(R.id.bt_remove_comment_photo);

        et_comentario = findViewById(R.id.et_comentario);
        texto_curtir = findViewById(R.id.texto_curtir);
        qtd_comentarios = findViewById(R.id.tv_comentarios);
        qtd_curtidas = findViewById(R.id.tv_curtidas);
        Nome = findViewById(R.id.tv_nome);
        Horario = findViewById(R.id.tv_horario);

        bt_comentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendComment(et_comentario.getText().toString());
            }
        });

        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cropper at 1000x1000 with a 1000x1000 minimum result. The result
                // returns in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setRequestedSize(1000, 1000)
                        .setMinCropResultSize(1000, 1000)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(PostagemActivity.this);

            }
        });

        removeCommentPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCommentPhotoPreview();
            }
        });

    }

    /**
     * Drops only the photo attachment and its preview; any typed text is kept.
     */
    void deleteCommentPhotoPreview() {
        commentPhotoURI = null;
        commentPhotoContainer.setVisibility(View.GONE);
    }

    /**
     * A "publicacao" extra wins over "post_id". With "post_id", mPublicacao stays null until
     * getPublicacao's response, and a non-numeric id makes Integer.parseInt throw
     * NumberFormatException. With neither extra, mPublicacao stays null and Post_id stays 0.
     */
    void fillData(){
        if(getIntent().getSerializableExtra("publicacao") != null) {
            mPublicacao = (Publicacao) getIntent().getSerializableExtra("publicacao");
            Post_id = mPublicacao.Id;
        } else if(getIntent().getStringExtra("post_id") != null) {
            loadByNotification = true;
            String post_id = getIntent().getStringExtra("post_id");

            Post_id = Integer.parseInt(post_id);

            getPublicacao(post_id);

        }

        mUserLogged = Authentication.getAuthenticated(this);

        // The avatar is loaded only for a non-empty thumbnail URL; otherwise the view keeps
        // whatever the layout gives it.
        if(mUserLogged.AvatarThumb != null && !mUserLogged.AvatarThumb.equals("")) {
            Glide.with(mContext)
                    .load(mUserLogged.AvatarThumb)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(avatar);
        }
    }

    /**
     * Toggles the like locally before the request: Curtiu flips and Curtidas moves by one. Both
     * callbacks are empty, so a failed request does not roll the count back. notifyDataSetChanged
     * redraws the adapter, which was given this same mPublicacao at creation. For example, 5 likes
     * and not liked becomes liked with 6 immediately.
     */
    private void Like() {
        Publicacao_API publicacaoApi = ServiceGenerator.retrofit(Curtida.class).create(Publicacao_API.class);

        if(!mPublicacao.Curtiu) {
            Curtida curtida = new Curtida();
            curtida.PostId = mPublicacao.Id;
            mPublicacao.Curtiu = true;
            mPublicacao.Curtidas++;

            Call<Curtida> call = publicacaoApi.LikePost(ServiceGenerator.getHeaders(getBaseContext()), curtida);
            call.enqueue(new Callback<Curtida>() {
                @Override
                public void onResponse(Call<Curtida> call, Response<Curtida> response) {

                }

                @Override
                public void onFailure(Call<Curtida> call, Throwable t) {

                }
            });
        } else {
            mPublicacao.Curtiu = false;
            mPublicacao.Curtidas--;

            Call<Void> call = publicacaoApi.DeslikePost(ServiceGenerator.getHeaders(getBaseContext()), mPublicacao.Id);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a full-width dialog anchored to the bottom and shows it straight away with its
     * progress bar. When the likes response arrives, the list adapter is filled and the bar is
     * hidden. A failure only hides the bar, leaving the list empty.
     */
    private void ShowLikesDialog(int postId) {
        final Dialog dialog = new Dialog(this, R.style.LikesDialog);
        dialog.setContentView(R.layout.dialog_likes);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setTitle("Curtidas");

        final RecyclerView recyclerView;
        recyclerView = dialog.findViewById(R.id.rv_likes);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);


        Publicacao_API publicacaoApi = ServiceGenerator.retrofit().create(Publicacao_API.class);
        Call<List<Curtida>> call = publicacaoApi.GetLikes(ServiceGenerator.getHeaders(this), postId);

        call.enqueue(new Callback<List<Curtida>>() {
            @Override
            public void onResponse(Call<List<Curtida>> call, Response<List<Curtida>> response) {
                LikeAdapter likeAdapter = new LikeAdapter(PostagemActivity.this, response.body());
                recyclerView.setAdapter(likeAdapter);
                dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Curtida>> call, Throwable t) {
                dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Launched from a notification when the "post_id" extra exists.
        boolean fromNotification = getIntent().getStringExtra("post_id") != null;
        boolean isCorrectId = Post_id >= 0;

        // Opens FeedActivity only if the activity was not opened from a notification and Post_id
        // is negative. Otherwise, if the post has a TimelineCategory, it opens
        // FeedCategoryActivity for that category. REORDER_TO_FRONT brings an existing instance
        // forward instead of stacking a new one. For example, a post from an extra with Id 42 and
        // no category just finishes.
        if(!fromNotification && !isCorrectId) {
            Intent intent_feed = new Intent(this, FeedActivity.class);
            intent_feed.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent_feed);
        } else if(mPublicacao != null && mPublicacao.TimelineCategory != null) {
            Intent intent_feed = new Intent(this, FeedCategoryActivity.class);
            intent_feed.putExtra("feedCategory", mPublicacao.TimelineCategory);
            intent_feed.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent_feed);
        }

        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through the same back-navigation logic.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPublicacao(String post_id) {
        Publicacao_API publicacaoApi = ServiceGenerator.retrofit(Publicacao.class).create(Publicacao_API.class);
        // Only a response with a body stores the post and starts the first comment fetch. Without
        // a body, or on failure, no comments load and the comment input stays hidden.
        Call<Publicacao> call = publicacaoApi.GetPost(ServiceGenerator.getHeaders(this), 1, post_id);
        call.enqueue(new Callback<Publicacao>() {
            @Override
            public void onResponse(Call<Publicacao> call, Response<Publicacao> response) {
                if(response.body() != null) {
                    mPublicacao = response.body();
                    fetchComments();
                }
            }

            @Override
            public void onFailure(Call<Publicacao> call, Throwable t) {
            }
        });
    }

    /**
     * Sends when there is non-empty text or a photo. For example, empty text with a photo posts
     * Mensagem "" plus the photo encoded by ImageUtils from the cropped file path. mPublicacao
     * must already be set. The input and the preview are cleared right after enqueueing, before
     * any reply, so text from a failed send is not restored. On success the returned comment is
     * added and the list scrolls to position 0; with no list yet, the first page is loaded.
     */
    private void sendComment(String message) {
        if((message != null && !message.isEmpty()) || commentPhotoURI != null) {
            Comentario comentario = new Comentario();
            comentario.PostId = mPublicacao.Id;
            comentario.Mensagem = message;
            comentario.Usuario = Authentication.getAuthenticated(getBaseContext());

            if(commentPhotoURI != null) {
                comentario.Image = ImageUtils.ConvertBitmapTo64(commentPhotoURI.getPath());
            }

            Publicacao_API publicacaoApi = ServiceGenerator.retrofit(Comentario.class).create(Publicacao_API.class);
            Call<Comentario> call = publicacaoApi.NewComment(ServiceGenerator.getHeaders(getBaseContext()), comentario);

            call.enqueue(new Callback<Comentario>() {
                @Override
                public void onResponse(Call<Comentario> call, Response<Comentario> response) {
                    if(response.isSuccessful()) {
                        // No list yet, as when the first page failed: load it now, the new
                        // comment with it.
                        if(mAdapter == null) { fetchComments(); return; }
                        mAdapter.addComment(response.body());
                        if(commentsManager != null) commentsManager.scrollToPosition(0);
                    }
                }

                @Override
                public void onFailure(Call<Comentario> call, Throwable t) {
                    Toast.makeText(PostagemActivity.this, "Erro ao enviar comentário, Tente novamente em alguns minutos", Toast.LENGTH_SHORT).show();
                }
            });

            et_comentario.setText("");
            deleteCommentPhotoPreview();
        }
    }

    /**
     * Runs on the first page's response. It keeps the layout manager so sendComment can scroll to
     * the top, and registers this activity for like, likers and bottom-reached events.
     */
    private void createCommentAdapter(List<Comentario> comentarios) {
        commentsManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(commentsManager);

        mAdapter = new ComentarioAdapter(mContext, comentarios, mPublicacao);
        mAdapter.setPostOnClickListener(mContext);
        mAdapter.setOnBottomReachedListener(mContext);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Page 1 shows the screen's progress bar. Later pages flag the adapter as loading, which
     * requires page 1 to have already created mAdapter. An unsuccessful response adds nothing.
     * Success, error and failure all reveal the comment input, hide the bar and, for pages above
     * 1, clear isLoading; error and failure there also step the page back.
     */
    private void fetchComments() {
        if(page == 1) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else {
            mAdapter.isLoading = true;
        }

        Publicacao_API publicacaoApi = ServiceGenerator.retrofit().create(Publicacao_API.class);
        Call<List<Comentario>> call = publicacaoApi.GetComments(ServiceGenerator.getHeaders(getBaseContext()), Post_id, page);

        call.enqueue(new Callback<List<Comentario>>() {
            @Override
            public void onResponse(Call<List<Comentario>> call, Response<List<Comentario>> response) {
                if (response.isSuccessful()) {
                    List<Comentario> comentarios = response.body();
                    if(page == 1) {
                        createCommentAdapter(comentarios);
                    } else {
                        mAdapter.addComments(comentarios);
                        mAdapter.isLoading = false;
                    }
                }

                findViewById(R.id.ll_comment).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar).setVisibility(View.GONE);

                // Also clears the flag when the response was not successful, and then steps the
                // page back so the next bottom reach asks for it again.
                if(page > 1) { mAdapter.isLoading = false; if(!response.isSuccessful()) page--; }
            }

            @Override
            public void onFailure(Call<List<Comentario>> call, Throwable t) {
                findViewById(R.id.ll_comment).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if(page > 1) { mAdapter.isLoading = false; page--; }
            }
        });
    }

    /**
     * The page advances before the request; a failed request steps it back, so the next bottom
     * reach asks for the same page again.
     */
    private void nextPageComments() {
        page++;
        fetchComments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK attaches the crop and shows its preview. A cancelled crop leaves any
        // earlier attachment in place.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                commentPhoto.setImageURI(result.getUri());
                commentPhotoURI = result.getUri();
                commentPhotoContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void like() {
        Like();
    }

    @Override
    public void showWhoLiked() {
        ShowLikesDialog(mPublicacao.Id);
    }

    @Override
    public void openImage() {

    }

    @Override
    public void onBottomScrollView() {
        // Called by the adapter when the list bottom is reached; it loads the next comment page.
        nextPageComments();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_postagem;
    }
}
