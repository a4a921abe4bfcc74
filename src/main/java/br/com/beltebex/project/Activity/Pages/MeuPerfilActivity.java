/*
 * Shows the signed-in user's profile screen with two tabs: an about panel and a feed of the user's
 * own posts. It also lets the user crop a new profile picture and upload it. onCreate reads the
 * authenticated user and, only when one exists, starts the first posts request and wires the
 * views. Posts are fetched page by page through a shared page counter: the feed fragment's
 * onBottomReached and onSwipeRefresh callbacks move it forward or reset it to 1, and the response
 * handler uses the counter and load type to create, refresh or extend the feed fragment. A cropped
 * picture goes from onActivityResult to saveImage, which uploads the user and stores the returned
 * user as the authenticated one.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Fragments.FeedFragment;
import br.com.beltebex.project.Interface.FeedInterface;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Perfil_tab_informacoes;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeuPerfilActivity extends AppBaseActivity implements FeedInterface {

    private TextView tx_nome;
    private TextView tx_cargo;
    private ImageView iv_perfil;
    private LinearLayout bt_edit_picture;
    private FrameLayout bt_editar_perfil;
    private TextView bt_about;
    private TextView bt_feed;

    /**
     * Authenticated user read once in onCreate. saveImage overwrites its Avatar and FirebaseToken
     * before sending it.
     */
    private Usuario mUsuario;
    FrameLayout aboutFrame;
    FrameLayout feedFrame;
    final int ABOUT_TAB = 0;
    final int FEED_TAB = 1;
    /**
     * Holds ABOUT_TAB or FEED_TAB and starts on the about tab. The tab buttons set it and
     * handleFragments reads it.
     */
    private int CURRENT_TAB = ABOUT_TAB;
    /**
     * Uri of the last cropped picture. saveImage returns without a request while it is null.
     */
    private Uri mImageUri;

    /**
     * These three load types pick which loading indicator handleLoading toggles and which branch
     * of the posts response handles the result.
     */
    final int FIRST_LOAD = 0;
    final int PAGING = 1;
    final int REFRESHING = 2;
    /**
     * One-based page cursor sent with every posts request. nextPage raises it before the call,
     * refreshList resets it to 1, and a failed paging request lowers it back.
     */
    private int page = 1;
    /**
     * Null until the first successful FIRST_LOAD response creates it. Refresh, paging and the 999
     * result all act on this instance.
     */
    private FeedFragment fragment_feed = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_meu_perfil);

        // When this yields null, nothing is fetched or wired and the screen keeps only its
        // inflated layout.
        mUsuario = Authentication.getAuthenticated(this);

        if (mUsuario != null) {
            fetchUserPosts(FIRST_LOAD);
            constructor();
        }
    }

    /**
     * Must run after setContentView and only with mUsuario set, since every profile field is read
     * from it. It marks the about tab as selected by colour, fills the about frame, shows name,
     * company and avatar, and attaches the click handlers.
     */
    void constructor() {

        this.aboutFrame = (FrameLayout) findViewById(R.id.about_frame);
        this.feedFrame = (FrameLayout) findViewById(R.id.feed_frame);
        this.bt_edit_picture = (LinearLayout) findViewById(R.id.bt_editar_foto);
        this.bt_editar_perfil = (FrameLayout) findViewById(R.id.bt_edit_profile);
        this.bt_feed = (TextView) findViewById(R.id.bt_feed);
        this.bt_about = (TextView) findViewById(R.id.bt_about);
        // Update color from default tab
        bt_about.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        bt_feed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));

        // Fill ABOUT profile fragment
        fillAboutFragment(Perfil_tab_informacoes.newInstance(mUsuario));

        //Picture
        this.iv_perfil = (ImageView) findViewById(R.id.iv_perfil);
        this.tx_nome = (TextView) findViewById(R.id.tv_title);
        this.tx_cargo = (TextView) findViewById(R.id.tv_sub_title);


        //- Crop image Picture
        this.bt_edit_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for a crop of at least 1000 by 1000. The result comes back to
                // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setRequestedSize(1000, 1000)
                        .setMinCropResultSize(1000, 1000)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(MeuPerfilActivity.this);
            }
        });

        //- View Picture
        this.iv_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ImagePostActivity with the avatar view and the avatar URL held in
                // mUsuario.
                ImagePostActivity.launch(MeuPerfilActivity.this, iv_perfil, mUsuario.Avatar);
            }
        });


        //- Edit profile
        this.bt_editar_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeuPerfilActivity.this, EditarPerfilActivity.class);
                startActivity(intent);
            }
        });

        //DADOS
        this.tx_nome.setText(mUsuario.Nome);
        this.tx_cargo.setText(mUsuario.Empresa);

        //Carregar imagem de perfil
        ImageUtils.LoadImageByUrl(this, mUsuario.Avatar, this.iv_perfil);
        //- View Picture
        this.iv_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePostActivity.launch(MeuPerfilActivity.this, iv_perfil, mUsuario.Avatar);
            }
        });


        // Switching tabs only swaps the button colours and frame visibility; it fetches nothing,
        // because the feed frame was filled by the first load.
        bt_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_about.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));
                bt_feed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                CURRENT_TAB = FEED_TAB;
                handleFragments();
            }
        });

        bt_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_about.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                bt_feed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));
                CURRENT_TAB = ABOUT_TAB;
                handleFragments();
            }
        });

    }

    /**
     * Keeps exactly one of the two frames visible; any CURRENT_TAB other than ABOUT_TAB shows the
     * feed.
     */
    void handleFragments() {

        if (CURRENT_TAB == ABOUT_TAB) {
            aboutFrame.setVisibility(View.VISIBLE);
            feedFrame.setVisibility(View.GONE);
        } else {
            feedFrame.setVisibility(View.VISIBLE);
            aboutFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Uses replace rather than add, so calling this again swaps the content of the about frame
     * instead of stacking fragments.
     */
    void fillAboutFragment(Fragment _fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.about_frame, _fragment);
        ft.commit();
    }

    void fillFeedFragment(Fragment _fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.feed_frame, _fragment);
        ft.commit();
    }


    /* handle loading */
    void handleLoading(int CONSTANT_TYPE, Boolean loading) {
        // FIRST_LOAD toggles the activity's progress bar. PAGING and REFRESHING drive the feed
        // fragment's own indicators, so those two types need fragment_feed to exist. Any other
        // value does nothing.
        switch (CONSTANT_TYPE) {
            case FIRST_LOAD:
                if (loading) {
                    ShowProgressBar();
                } else {
                    HiddenProgressBar();
                }
                break;
            case PAGING:
                fragment_feed.isPaging(loading);
                break;
            case REFRESHING:
                fragment_feed.isRefreshing(loading);
                break;
        }
    }

    /* Fetch posts from current user */
    void fetchUserPosts(final int CONSTANT_TYPE) {

        // Start specified loading
        handleLoading(CONSTANT_TYPE, true);

        // The page value is read when the call is built, so callers set it first. Example:
        // nextPage moves page from 1 to 2 and requests page 2; if that fails, page drops back to
        // 1, and the next bottom reach asks for page 2 again.
        ServiceGenerator.retrofit(Publicacao.class)
                .create(Publicacao_API.class)
                .GetUserPosts(
                        ServiceGenerator.getHeaders(MeuPerfilActivity.this),
                        page,
                        mUsuario.Id)
                .enqueue(new Callback<List<Publicacao>>() {
                    @Override
                    public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {

                        List<Publicacao> posts = response.body();

                        // A failed HTTP status or a null body changes nothing but the page taken
                        // back when paging, and still clears the loading indicator below.
                        if (response.isSuccessful() && posts != null) {

                            // If the current page is the first page of the list
                            if (page == 1) {

                                //Is a refresh call with swipe refresh
                                if (CONSTANT_TYPE == REFRESHING) {
                                    // Page 1 with REFRESHING comes from refreshList, so the new
                                    // first page is handed to the existing fragment.
                                    fragment_feed.successfulRefresh(posts);
                                } else {
                                    //It´s the first call, attach the first time and create fragment
                                    fragment_feed = FeedFragment.newInstance(posts, false, true);
                                    fragment_feed.setFeedInterface(MeuPerfilActivity.this);
                                    fillFeedFragment(fragment_feed);
                                }
                            } else { //Is paging
                                // An empty page means there is nothing further, so the fragment is
                                // told to stop asking for more.
                                if (posts.size() == 0) {
                                    fragment_feed.stopPaginate();
                                } else {
                                    fragment_feed.successfulPagination(response.body());
                                }

                            }
                        } else if (CONSTANT_TYPE == PAGING) {
                            // The failed page is asked for again on the next paging call.
                            page--;
                        }
                        //Service call done, hidden loading
                        handleLoading(CONSTANT_TYPE, false);
                    }

                    // A network failure takes back the page nextPage moved to, so the next paging
                    // call asks for the page that failed again.
                    @Override
                    public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                        if (CONSTANT_TYPE == PAGING) page--;
                        // failed to call service, hidden loading
                        handleLoading(CONSTANT_TYPE, false);
                        // Shows the throwable's own message rather than a fixed text.
                        Toast.makeText(MeuPerfilActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /* refresh data */
    void refreshList() {
        //Reset page cursor (first page) and call data
        page = 1;
        // Resetting page before the call makes the response take the page 1 REFRESHING branch.
        fetchUserPosts(REFRESHING);
    }

    /* next page */
    void nextPage() {
        // Raised before the request, so fetchUserPosts sends the next page number.
        page++;
        fetchUserPosts(PAGING);
    }

    /* profile picture handler */
    private void saveImage() {
        // Without a cropped image there is nothing to upload.
        if (mImageUri == null) {
            return;
        }

        // The avatar field is replaced with the converted cropped file and the current Firebase
        // token is attached, so the request carries the whole user with both fields changed.
        mUsuario.Avatar = ImageUtils.ConvertBitmapTo64(mImageUri.getPath());
        mUsuario.FirebaseToken = FirebaseInstanceId.getInstance().getToken();

        // On success, the returned user replaces the stored authenticated user, so later
        // Authentication reads see the new avatar. On an error status, ErrorUtils turns the
        // response into a message for the toast.
        ServiceGenerator.retrofit(Usuario.class)
                .create(Usuario_API.class)
                .RegisterComplete(ServiceGenerator.getHeaders(MeuPerfilActivity.this), mUsuario)
                .enqueue(new Callback<Usuario>() {
                    @Override
                    public void onResponse(Call<Usuario> call, Response<Usuario> response) {

                        if (response.isSuccessful()) {

                            Authentication.setAuthenticated(MeuPerfilActivity.this, response.body());
                            Toast.makeText(MeuPerfilActivity.this, "Sua foto de perfil foi atualizada!", Toast.LENGTH_SHORT).show();


                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(MeuPerfilActivity.this.getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<Usuario> call, Throwable t) {
                        HiddenProgressBar();
                        Toast.makeText(MeuPerfilActivity.this.getApplicationContext(), "Não foi possivel conectar-se ao servidor \ntente novamente..", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The local crop is shown at once, before the upload in saveImage answers.
                iv_perfil.setImageURI(result.getUri());
                mImageUri = result.getUri();
                saveImage();

            }
        } else if (requestCode == 999) {
            // A result under request code 999 carries a post id and a like flag in its extras.
            // Only the like flag is passed to the feed fragment; the id is only logged.
            Bundle extras = data.getExtras();
            int redPostId = extras.getInt("id");
            boolean curLike = extras.getBoolean("like");
            fragment_feed.atualizaLista(curLike);
            Log.d("passgem", "id = " + redPostId + " like = " + curLike);
        }
    }

    @Override
    public void onBottomReached() {
        // Called by the feed fragment through FeedInterface when its list reaches the end; this
        // loads the following page.
        nextPage();
    }

    @Override
    public void onSwipeRefresh() {
        // Swipe-to-refresh on the feed reloads from the first page.
        refreshList();
    }
}
