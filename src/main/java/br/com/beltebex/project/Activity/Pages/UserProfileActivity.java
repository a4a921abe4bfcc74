/*
 * Shows another user's profile: it gets the user either as a serialized object in the intent or by
 * fetching it by id, then fills the header views, an "about" fragment and a paged feed fragment of
 * that user's posts. The two fragments sit in separate frames, and the tab buttons only switch
 * which frame is visible. The feed fragment calls back through FeedInterface; those callbacks
 * change the shared page counter and then call fetchUserPosts, whose loadType picks the loading
 * indicator and how results reach the fragment. mUsuario must be set before printUserInfo or
 * fetchUserPosts runs, and fragment_feed exists only after the first page loads successfully.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Fragments.FeedFragment;
import br.com.beltebex.project.Interface.FeedInterface;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Denuncia;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Perfil_tab_informacoes;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, FeedInterface {
    /**
     * Intent extra keys. A caller passes either a Usuario under usuarioS or a positive int id
     * under usuarioId; onCreate checks the object first, and with neither extra the activity
     * finishes.
     */
    public static final String usuarioId = "usuarioId";
    public static final String usuarioS = "usuario";
    FrameLayout aboutFrame;
    FrameLayout feedFrame;
    private ImageView btVertMenu;
    private FrameLayout bt_chat, bt_adicionar;
    private TextView bt_feed, bt_about;
    /**
     * Tab ids. CURRENT_TAB starts on ABOUT_TAB, which matches the tab colours set in
     * printUserInfo, and handleFragments reads it.
     */
    final int ABOUT_TAB = 0;
    final int FEED_TAB = 1;
    private int CURRENT_TAB = ABOUT_TAB;
    private FeedFragment fragment_feed;
    private  Usuario mUsuario;
    private  int mUsuarioId;
    /**
     * One-based page number sent to GetUserPosts. refreshList resets it to 1, nextPage increments
     * it before fetching, and a failed PAGING fetch decrements it again.
     */
    private  int page = 1;
    private Boolean stopPagination = false;
    /**
     * Load types passed to fetchUserPosts. They choose which loading indicator handleLoading
     * drives and whether page-1 results build a new feed fragment or refresh the existing one.
     */
    final int FIRST_LOAD = 0;
    final int PAGING = 1;
    final int REFRESHING = 2;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.title_pessoa);

        View progress = findViewById(R.id.progress_bar);
        // The progress bar stays visible until the user is known; the serialized-object path hides
        // it at once.
        progress.setVisibility(View.VISIBLE);

        // Recebe o objeto ou um ID de usuário
        if(getIntent().getSerializableExtra(usuarioS) != null)
        {
            mUsuario = (Usuario) getIntent().getSerializableExtra(usuarioS);
            progress.setVisibility(View.GONE);

            fetchUserPosts(FIRST_LOAD);
            printUserInfo();
        }
        else if(getIntent().getIntExtra(usuarioId, 0) > 0)
        {
            mUsuarioId = getIntent().getIntExtra(usuarioId, 0);

            Usuario_API client = ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class);
            Call<Usuario> call = client.GetUserById(ServiceGenerator.getHeaders(this), mUsuarioId);

            call.enqueue(new Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                    // On an unsuccessful response the progress bar is hidden and the server's error
                    // shown; the screen stays unfilled.
                    mUsuario = response.body();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);

                    // Both calls read mUsuario, so they run only after the body has been assigned
                    // and the response succeeded.
                    if (response.isSuccessful()) {
                        fetchUserPosts(FIRST_LOAD);
                        printUserInfo();
                    } else {
                        Toast.makeText(getApplicationContext(), ErrorUtils.parseError(response).getError(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable t) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Erro na requisição!", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
            finish();
    }

    /**
     * Both fragments stay attached and only frame visibility changes, so switching tabs does not
     * reload either one. aboutFrame and feedFrame are assigned in printUserInfo, which has to run
     * first.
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

    void fillAboutFragment(Fragment aboutFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.about_frame, aboutFragment);
        transaction.commit();
    }

    /**
     * This runs from the posts callback, which may arrive after the activity's state has been
     * saved. Plain commit throws in that state; commitAllowingStateLoss goes ahead, and the change
     * can be lost if the activity is later restored.
     */
    void fillFeedFragment(Fragment feedFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.feed_frame, feedFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Binds all header and tab views, loads the about fragment and attaches every click listener.
     * The tab and menu buttons only start working after this has run.
     */
    private void printUserInfo() {
        setTitle(mUsuario.Nome);

        final RoundedImageView iv_perfil = (RoundedImageView) findViewById(R.id.iv_perfil);

        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView sub_title = (TextView) findViewById(R.id.tv_sub_title);
        aboutFrame = (FrameLayout) findViewById(R.id.about_frame);
        feedFrame = (FrameLayout) findViewById(R.id.feed_frame);
        btVertMenu = (ImageView) findViewById(R.id.bt_vertical_menu);
        bt_adicionar = (FrameLayout) findViewById(R.id.bt_addAmigo);
        bt_chat = (FrameLayout) findViewById(R.id.bt_chat);
        bt_feed = (TextView) findViewById(R.id.bt_feed);
        bt_about = (TextView) findViewById(R.id.bt_about);

// colorindo tabs
        bt_about.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        bt_feed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));
        fillAboutFragment(Perfil_tab_informacoes.newInstance(mUsuario));

        // Three friendship states. Friends hide the add button. A pending request shows the
        // pending icon and attaches no listener. Otherwise a click switches to the pending icon
        // before SolicitarAmizade is called, so the icon does not wait for the request's outcome.
        if(mUsuario.Amigos)
            bt_adicionar.setVisibility(View.GONE);
        else if(mUsuario.Solicitado)
            setIconSolicitacao();
        else
        {
            bt_adicionar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setIconSolicitacao();

                    mUsuario.SolicitarAmizade(UserProfileActivity.this);
                }
            });
        }

        title.setText(mUsuario.Nome);
        // A null or empty Empresa hides the subtitle rather than leaving it blank.
        if (mUsuario.Empresa != null && !mUsuario.Empresa.isEmpty())
            sub_title.setText(mUsuario.Empresa);
        else
            sub_title.setVisibility(View.GONE);

        ImageUtils.LoadImageByUrl(UserProfileActivity.this, mUsuario.Avatar, iv_perfil);

        bt_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IniciaChat();
            }
        });

        iv_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePostActivity.launch(UserProfileActivity.this, iv_perfil, mUsuario.Avatar);
            }
        });


        bt_feed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab click swaps the two text colours, records the tab in CURRENT_TAB and
                // reapplies visibility through handleFragments.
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

        btVertMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

    }

    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());

        // item1 is the save-contact entry, so only friends can reach saveContact from this menu.
        if(!mUsuario.Amigos)
            popup.getMenu().removeItem(R.id.item1);

        popup.show();
    }

    /**
     * Opens the system "insert contact" screen prefilled from mUsuario. Any of email, phone or
     * company that is null is passed as a null extra. Email and phone are both tagged as work
     * entries.
     */
    private void saveContact() {
        String strEmail = null;
        String strPhone = null;
        String strWorkPlace = null;
        String strFirstName = mUsuario.Nome;

        if(mUsuario.Email != null)
            strEmail = mUsuario.Email;

        if(mUsuario.Telefone != null)
            strPhone = mUsuario.Telefone;

        if(mUsuario.Empresa != null)
            strWorkPlace = mUsuario.Empresa;

        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, strEmail)
                .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.PHONE, strPhone)
                .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.NAME, strFirstName)
                .putExtra(ContactsContract.Intents.Insert.COMPANY, strWorkPlace);
        startActivity(intent);
    }

    private void reportUser() {
        Usuario_API client = ServiceGenerator.retrofit(Denuncia.class).create(Usuario_API.class);
        // Denuncia.UserReport builds the report body for this profile's user id.
        Call<Denuncia> call = client.reportUser(ServiceGenerator.getHeaders(this), Denuncia.UserReport(mUsuario.Id));

        call.enqueue(new Callback<Denuncia>() {
            @Override
            public void onResponse(Call<Denuncia> call, Response<Denuncia> response) {
                // Success is judged by a non-null body, not by isSuccessful; a null body has its
                // error parsed and shown.
                if (response.body() != null)
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_report_message), Toast.LENGTH_SHORT).show();
                else {
                    APIError mAPIError = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), mAPIError.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Denuncia> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Erro na requisição!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //método para iniciar o chat
// passa como parametro o id do amigo
    private void IniciaChat(){
        Intent intent = new Intent(this,ChatActivity.class);
        // ChatActivity receives the friend's id as a String under "UsuarioId".
        intent.putExtra("UsuarioId",String.valueOf(mUsuario.Id));
        startActivity(intent);
    }

    /**
     * FIRST_LOAD drives the activity's own progress bar. PAGING and REFRESHING delegate to
     * fragment_feed, so those two need the feed fragment to exist already. Any other loadType does
     * nothing.
     */
    void handleLoading(int loadType, Boolean loading) {
        switch (loadType)
        {
            case FIRST_LOAD:
                if (loading) findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                else findViewById(R.id.progress_bar).setVisibility(View.GONE);
                break;
            case PAGING:
                fragment_feed.isPaging(loading);
                break;
            case REFRESHING:
                fragment_feed.isRefreshing(loading);
                break;
        }
    }

    /**
     * Example trace: with page at 2, nextPage sets it to 3 and calls this with PAGING. An empty
     * list then stops pagination, a non-empty list is appended, and a failure puts page back to 2
     * so the next bottom-reached call asks for page 3 again.
     */
    void fetchUserPosts(final int loadType) {
        handleLoading(loadType, true);

        Publicacao_API client = ServiceGenerator.retrofit(Publicacao.class).create(Publicacao_API.class);
        Call<List<Publicacao>> call = client.GetUserPosts(ServiceGenerator.getHeaders(this), page, mUsuario.Id);

        call.enqueue(new Callback<List<Publicacao>>() {
            @Override
            public void onResponse(Call<List<Publicacao>> call,
                                   Response<List<Publicacao>> response) {
                List<Publicacao> posts = response.body();

                if(response.isSuccessful() && posts != null)
                {
                    // On page 1, REFRESHING hands the posts to the existing fragment. Any other
                    // load type builds a new FeedFragment, registers this activity as its
                    // FeedInterface and places it in the feed frame.
                    if(page == 1)
                    {
                        if(loadType == REFRESHING)
                            fragment_feed.successfulRefresh(posts);
                        else {
                            fragment_feed = FeedFragment.newInstance(posts, false, true);
                            fragment_feed.setFeedInterface(UserProfileActivity.this);
                            fillFeedFragment(fragment_feed);
                        }
                    }
                    else
                    {
                        // An empty later page tells the fragment to stop asking for more.
                        if(posts.size() == 0)
                            fragment_feed.stopPaginate();
                        else
                            fragment_feed.successfulPagination(response.body());
                    }
                }
                // A failed page is asked for again on the next paging call.
                else if(loadType == PAGING)
                    page--;

                // The loading indicator is cleared whatever the response outcome.
                handleLoading(loadType, false);
            }

            @Override
            public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                // A network failure undoes the page increment the same way an unsuccessful
                // response does, and shows the throwable's message.
                if(loadType == PAGING)
                    page--;
                handleLoading(loadType, false);
                Toast.makeText(UserProfileActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only changes the request icon; it leaves any listener on the add button in place.
     */
    private void setIconSolicitacao()
    {
        ImageView imageView = (ImageView)findViewById(R.id.ic_solicitacao);
        imageView.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.ic_query_builder_black_36dp));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 carries "id" and "like" extras. Only the like flag reaches the feed
        // fragment, and the id is just logged. resultCode is not checked, so data and
        // fragment_feed must be present whenever this code comes back.
        if (requestCode == 999) {
            Bundle extras = data.getExtras();
            int id = extras.getInt("id");
            boolean like = extras.getBoolean("like");

            fragment_feed.atualizaLista(like);
            Log.d("passgem","id = " + id + " like = " + like );
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // item2 and item3 both send the same user report. Every branch returns false.
        switch (item.getItemId()) {
            case R.id.item1:
                saveContact();
                return false;
            case R.id.item2:
                reportUser();
                return false;
            case R.id.item3:
                reportUser();
                return false;
            default:
                return false;
        }
    }

    /**
     * Resetting page to 1 makes fetchUserPosts take its page-1 branch, and REFRESHING routes the
     * posts to successfulRefresh.
     */
    void refreshList() {
        page = 1;
        fetchUserPosts(REFRESHING);
    }

    /**
     * The increment comes before the fetch; fetchUserPosts undoes it if the request fails.
     */
    void nextPage() {
        page++;
        fetchUserPosts(PAGING);
    }

    @Override
    public void onBottomReached() {
        Log.d("loglog", "haha");
        nextPage();
    }

    @Override
    public void onSwipeRefresh() {
        refreshList();
    }
}
