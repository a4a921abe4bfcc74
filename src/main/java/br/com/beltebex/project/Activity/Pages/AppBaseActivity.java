/*
 * Base activity that wraps a subclass screen in a shared shell: a drawer layout whose navigation
 * menu is fetched from the server, plus an optional toolbar found inside the subclass's own
 * layout. Subclasses call setContentView as usual; the overrides put their layout into the
 * view_stub frame of the base layout, then wire the toolbar and read the title and endpoint extras
 * that the static onLaunchAcitivty helpers put in each launching Intent. A menu click maps the
 * item's server-given function_id to a screen, a web page, a moderator chat or logout, looking the
 * item up in navigationMenuList, which the menu fetch fills. On each resume the drawer header is
 * painted from the cached user, then repainted once a ranking request succeeds. Dynamic launcher
 * shortcuts are cleared on each menu load and can be added for three function ids.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Evento_API;
import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.Classes.Ranking;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Moderador;
import br.com.beltebex.project.POJO.menu_item;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.firebase.client.Firebase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class AppBaseActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {
    /**
     * Extra key for the Bundle built by createEndPoint or by callers; LoadDataReceived reads it
     * back into mBundle.
     */
    public static final String KEY_BUNDLE = "DATA_BUNDLE";
    /**
     * Key inside that Bundle for the endpoint path, such as "users/palestrantes_1.json" for
     * function id 40, which LoadDataReceived copies into mEndPoint.
     */
    public static final String KEY_END_POINT = "DATA_END_POINT";
    /**
     * Extra key for the page title; LoadDataReceived puts its value on the action bar, replacing
     * whatever title the toolbar had.
     */
    public static final String KEY_TITLE_PAGE = "TITLE_PAGE";

    /**
     * Request code for the QR screen started by function id 6; onActivityResult only acts on
     * results that carry this code.
     */
    private static int QRCODE = 1970;
    /**
     * Frame in the base layout that receives the subclass layout; it stays null until onCreate
     * runs, and the setContentView overrides do nothing while it is null.
     */
    private FrameLayout view_stub;
    private NavigationView navigation_view;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set by LoadDataReceived from the KEY_BUNDLE extra; stays null when that extra is absent or
     * when the content layout has no toolbar, because LoadDataReceived runs only after a toolbar
     * is found.
     */
    public Bundle mBundle;
    /**
     * Endpoint path taken from mBundle; null unless the launching Intent carried a Bundle with
     * KEY_END_POINT and the toolbar was found.
     */
    public String mEndPoint;
    /**
     * Only set once setupToolbar finds a toolbar in the content layout; both setToolbar overloads
     * use it as the sign that an action bar exists.
     */
    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase needs the context before any of its clients are used, so it is set straight
        // after the framework call.
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);
        // The super call is needed here: this class overrides setContentView to fill view_stub, so
        // calling it without super would try to add the base layout into a frame that does not
        // exist yet.
        super.setContentView(R.layout.app_base_layout);
        view_stub = (FrameLayout) findViewById(R.id.view_stub);
        navigation_view = (NavigationView) findViewById(R.id.navigation_view);
        // The menu icons keep their own colours instead of the view's one grey tint.
        navigation_view.setItemIconTintList(null);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two zero arguments are the string resources for the drawer's open and close
        // descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0);
        // The toggle listens to the drawer so the home icon follows its open and closed state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Starts the asynchronous menu request; the menu stays empty until the response arrives.
        createMenuNav();
    }


    /**
     * Sets the action bar title after start-up; it does nothing when the content layout had no
     * toolbar, since no support action bar was set.
     */
    public void setToolbar(String title) {
        if (mToolbar != null)
            getSupportActionBar().setTitle(title);
    }

    /**
     * Same as the String overload but resolves a string resource first.
     */
    public void setToolbar(int resId) {
        if (mToolbar != null)
            getSupportActionBar().setTitle(getResources().getString(resId));
    }

    /**
     * Searches only inside view_stub, so the toolbar must sit in the subclass layout, not the base
     * one; it runs after each setContentView call, and each time the found toolbar becomes the
     * action bar with the home button enabled for the drawer toggle.
     */
    private void setupToolbar() {
        mToolbar = (Toolbar) view_stub.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Runs after setSupportActionBar because it writes the title through
            // getSupportActionBar.
            LoadDataReceived();
        }
    }

    /**
     * Reads back what the onLaunchAcitivty helpers wrote: an Intent made with a title and a Bundle
     * from createEndPoint("users/patrocinadores_2.json") gives that title on the bar and mEndPoint
     * equal to that path.
     */
    private void LoadDataReceived() {
        if (getIntent().hasExtra(KEY_TITLE_PAGE)) {
            String message = getIntent().getStringExtra(KEY_TITLE_PAGE);
            getSupportActionBar().setTitle(message);
        }

        if (getIntent().hasExtra(KEY_BUNDLE)) {
            mBundle = getIntent().getExtras().getBundle(KEY_BUNDLE);
            // A Bundle without KEY_END_POINT, such as the one case 53 sends with only qr_mob, sets
            // mBundle but leaves mEndPoint null.
            if (mBundle.containsKey(KEY_END_POINT)) {
                mEndPoint = mBundle.getString(KEY_END_POINT);
            }
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the activity's state is restored makes the toggle icon match whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must hear configuration changes, such as rotation, to redraw its icon.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void setContentView(int layoutID) {
        if (view_stub != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflating with view_stub as parent but attachToRoot false gives the layout its
            // parent's LayoutParams type; addView with the match-parent params then attaches it.
            View layoutContact = inflater.inflate(layoutID, view_stub, false);
            view_stub.addView(layoutContact, lp);
            setupToolbar();
        }
    }

    @Override
    public void setContentView(View view) {
        if (view_stub != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_stub.addView(view, lp);
            setupToolbar();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view_stub != null) {
            view_stub.addView(view, params);
            setupToolbar();
        }
    }


    /**
     * Clears old dynamic shortcuts, then asks the server for the menu; the callback fills the
     * navigation menu in server order and keeps the list for onMenuItemClick.
     */
    public void createMenuNav() {
        final Menu menu = navigation_view.getMenu();

        clearShortcut();

        // Runs on the main thread once the request completes, so it can touch the menu and views
        // directly.
        final retrofit2.Callback<List<menu_item>> callback = new retrofit2.Callback<List<menu_item>>() {
            @Override
            public void onResponse(Call<List<menu_item>> call, Response<List<menu_item>> response) {
                if (response.isSuccessful()) {
                    // Stored in the field before items are built; onMenuItemClick looks items up
                    // in this list by position.
                    navigationMenuList = response.body();
                    if (navigationMenuList != null) {
                        int index = 0;
                        menu_item item;
                        for (Iterator<menu_item> iterator = navigationMenuList.iterator(); iterator.hasNext(); ) {
                            item = iterator.next();
                            // The index passed here is the item's position in navigationMenuList;
                            // onMenuItemClick relies on each clicked MenuItem's order being that
                            // same position.
                            item.createMenuItem(AppBaseActivity.this, menu, index, item.ForRep);

                            // The ranking and points views in the header are shown only when the
                            // menu contains id 13, the same id whose click opens RankingActivity.
                            if (item.function_id == 13)
                                enableRankingInfo();

                            index++;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<menu_item>> call, Throwable t) {
                // A network or parsing failure shows the throwable's message; the menu stays
                // empty.
                Toast.makeText(AppBaseActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        };

        ServiceGenerator.retrofit()
                .create(Evento_API.class)
                .getMenu(ServiceGenerator.getHeaders(this))
                .enqueue(callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the home button by opening or closing the drawer; other items go
        // to the framework.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }


    /**
     * Filled by the menu response; it is null until then, and onMenuItemClick indexes into it.
     */
    private List<menu_item> navigationMenuList;

    /**
     * Looks the view up across the whole hierarchy, so a view with id progress_bar must exist in
     * the base layout or in the content layout.
     */
    public void ShowProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public void HiddenProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // The order of the clicked MenuItem is used as the list index; for example the third item
        // added by createMenuNav has index 2 and maps to navigationMenuList.get(2).
        menu_item item = navigationMenuList.get(menuItem.getOrder());

        Log.d("teste", "onMenuItemClick: " + item.function_id);

        switch (item.function_id) {
            case 1:
                onLaunchAcitivty(this, FeedActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 2:
                onLaunchAcitivty(this, ContatosActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 3:
                onLaunchAcitivty(this, ParticipantesActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 4:
                // Uses a hand-built Intent instead of the helpers so it can add the raw "variable"
                // string from the menu item.
                Intent it = new Intent(this, AgendaControllerActivity.class);
                it.putExtra(KEY_TITLE_PAGE, item.title);
                it.putExtra("variable", item.variable);
                startActivity(it);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                mDrawerLayout.closeDrawers();
                return true;
            case 5:
                onLaunchAcitivty(this, AnotacaoActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 6:
                // Started for a result under QRCODE; the outcome is handled in onActivityResult,
                // and no title extra is sent.
                onLaunchAcitivtyWithResult(this, QRCodeActivity.class, QRCODE);
                mDrawerLayout.closeDrawers();
                return true;
            case 7:
                return false;
            case 8:
                onLaunchAcitivty(this, QuizzesActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 9:
                // The drawer closes at once, while the chat opens only after getModerador's
                // request returns.
                mDrawerLayout.closeDrawers();
                getModerador();
                return true;
            case 10:
                // Started without the helpers, so no title extra and no fade transition.
                startActivity(new Intent(this, MapaActivity.class));
                mDrawerLayout.closeDrawers();
                return true;
            case 11:
                onLaunchAcitivty(this, AboutEventActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 12:
                onLaunchAcitivty(this, AboutActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 13:
                onLaunchAcitivty(this, RankingActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;

            case 20:
                // Ids 20 to 24 open the same screen and differ only in the endpoint path passed
                // through createEndPoint; ids 30 to 34 and 40 to 44 follow the same pattern for
                // their screens.
                onLaunchAcitivty(this, PollsActivity.class, item.title, createEndPoint("users/lista_botoes_1.json"));
                mDrawerLayout.closeDrawers();
                return true;

            case 21:
                onLaunchAcitivty(this, PollsActivity.class, item.title, createEndPoint("users/lista_botoes_2.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 22:
                onLaunchAcitivty(this, PollsActivity.class, item.title, createEndPoint("users/lista_botoes_3.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 23:
                onLaunchAcitivty(this, PollsActivity.class, item.title, createEndPoint("users/lista_botoes_4.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 24:
                onLaunchAcitivty(this, PollsActivity.class, item.title, createEndPoint("users/lista_botoes_5.json"));
                mDrawerLayout.closeDrawers();
                return true;

            case 30:
                onLaunchAcitivty(this, ExpositoresActivity.class, item.title, createEndPoint("users/patrocinadores_1.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 31:
                onLaunchAcitivty(this, ExpositoresActivity.class, item.title, createEndPoint("users/patrocinadores_2.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 32:
                onLaunchAcitivty(this, ExpositoresActivity.class, item.title, createEndPoint("users/patrocinadores_3.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 33:
                onLaunchAcitivty(this, ExpositoresActivity.class, item.title, createEndPoint("users/patrocinadores_4.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 34:
                onLaunchAcitivty(this, ExpositoresActivity.class, item.title, createEndPoint("users/patrocinadores_5.json"));
                mDrawerLayout.closeDrawers();
                return true;

            case 40:
                onLaunchAcitivty(this, SpeakersActivity.class, item.title, createEndPoint("users/palestrantes_1.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 41:
                onLaunchAcitivty(this, SpeakersActivity.class, item.title, createEndPoint("users/palestrantes_2.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 42:
                onLaunchAcitivty(this, SpeakersActivity.class, item.title, createEndPoint("users/palestrantes_3.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 43:
                onLaunchAcitivty(this, SpeakersActivity.class, item.title, createEndPoint("users/palestrantes_4.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 44:
                onLaunchAcitivty(this, SpeakersActivity.class, item.title, createEndPoint("users/palestrantes_5.json"));
                mDrawerLayout.closeDrawers();
                return true;

            case 50:
                onLaunchAcitivty(this, MeuQRCodeActivity.class);
                mDrawerLayout.closeDrawers();
                return true;
            case 51:
                // Sends the same endpoint path as case 30 but to a different screen.
                onLaunchAcitivty(this, LeadsActivity.class, item.title, createEndPoint("users/patrocinadores_1.json"));
                mDrawerLayout.closeDrawers();
                return true;
            case 52:
                // Reuses the Intent variable declared in case 4; like that case it passes
                // "variable" directly, and unlike it the drawer is left open.
                it = new Intent(this, ProdutosActivity.class);
                it.putExtra(KEY_TITLE_PAGE, item.title);
                it.putExtra("variable", item.variable);
                startActivity(it);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            case 53:
                Bundle bundle = new Bundle();
                // The qr_mob flag goes inside the KEY_BUNDLE Bundle, so the target screen gets it
                // through mBundle.
                bundle.putBoolean("qr_mob", true);
                onLaunchAcitivty(this, MeuQRCodeActivity.class,item.title,bundle);
                mDrawerLayout.closeDrawers();
                return true;
            case 54:
                onLaunchAcitivty(this, ReunioesActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 55:
                onLaunchAcitivty(this, TicketActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 56:
                onLaunchAcitivty(this, MyTicketActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 57:
                onLaunchAcitivty(this, ExternalLeadDashboardActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 58:
                bundle = new Bundle();
                // item.variable must hold a decimal integer; Integer.parseInt throws
                // NumberFormatException otherwise, and the schedule id reaches the target inside
                // the KEY_BUNDLE Bundle.
                bundle.putInt("scheduleId", Integer.parseInt(item.variable));
                onLaunchAcitivty(this, AskQuestionActivity.class,item.title,bundle);
                mDrawerLayout.closeDrawers();
                return true;

            case 59:
                onLaunchAcitivty(this, MyPoolsActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 60:
                onLaunchAcitivty(this, MyPointsActivity.class, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 99:
                // Opens the item's web_url in WebActivity with the item title.
                WebActivity.startActivity(this, item.web_url, item.title);
                mDrawerLayout.closeDrawers();
                return true;
            case 1000:
                // Logout happens before LoginActivity starts, in a task of its own, so the screens
                // opened before it close too. Finishing this activity runs the overridden finish,
                // with its fade.
                UsuarioUtils.Logout(this);
                startActivity(new Intent(AppBaseActivity.this, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                AppBaseActivity.this.finish();
                return true;
        }

        return false;
    }

    private void callEmergency() {
        ShowProgressBar();
        ServiceGenerator.retrofit()
                .create(Evento_API.class)
                .getEmergency(ServiceGenerator.getHeaders(this))
                .enqueue(new retrofit2.Callback<HashMap<String, String>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                        if (response.isSuccessful()) {
                            HashMap<String, String> res = response.body();

                            String url = "tel://" + res.get("telephone");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }

                        HiddenProgressBar();
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                        HiddenProgressBar();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume means the header shows updated points after returning from
        // any screen, not only on first creation.
        updateRankingAPI();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Wraps an endpoint path in a Bundle under KEY_END_POINT, the shape LoadDataReceived expects
     * under KEY_BUNDLE.
     */
    private Bundle createEndPoint(String endpoint) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_END_POINT, endpoint);
        return bundle;
    }

    /**
     * Static helpers take the activity explicitly so other classes can start screens the same way;
     * each starts the target and then applies the fade transition.
     */
    public static void onLaunchAcitivty(AppBaseActivity appBaseActivity, Class<?> clazz) {
        appBaseActivity.startActivity(new Intent(appBaseActivity, clazz));
        appBaseActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void onLaunchAcitivty(AppBaseActivity appBaseActivity, Class<?> clazz, String titlePage) {
        Intent it = new Intent(appBaseActivity, clazz);
        it.putExtra(KEY_TITLE_PAGE, titlePage);
        appBaseActivity.startActivity(it);
        appBaseActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Adds the Bundle under KEY_BUNDLE, so a target extending this class reads it into mBundle and
     * mEndPoint.
     */
    public static void onLaunchAcitivty(AppBaseActivity appBaseActivity, Class<?> clazz, String titlePage, Bundle bundle) {
        Intent it = new Intent(appBaseActivity, clazz);
        it.putExtra(KEY_TITLE_PAGE, titlePage);
        it.putExtra(KEY_BUNDLE, bundle);
        appBaseActivity.startActivity(it);
        appBaseActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The request code comes back in onActivityResult of the activity passed in.
     */
    public static void onLaunchAcitivtyWithResult(AppBaseActivity appBaseActivity, Class<?> clazz, int requestCode) {
        appBaseActivity.startActivityForResult(new Intent(appBaseActivity,clazz),requestCode);
        appBaseActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Fetches a map from the server and opens its "link" value in WebActivity under the given
     * title; the progress bar is hidden on both success and failure.
     */
    private void loadLinkDadosPessoais(final String title) {
        ShowProgressBar();
        ServiceGenerator.retrofit()
                .create(Evento_API.class)
                .getExternalRegisters(ServiceGenerator.getHeaders(this))
                .enqueue(new retrofit2.Callback<HashMap<String, String>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                        if (response.isSuccessful()) {
                            HashMap<String, String> res = response.body();
                            String link = res.get("link");
                            WebActivity.startActivity(AppBaseActivity.this, link, title);
                        }

                        HiddenProgressBar();
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                        HiddenProgressBar();
                    }
                });
    }

    /**
     * Paints the header from the cached user at once, then asks for the current ranking; on
     * success the ranking is stored with Authentication.SetPoints and the header repainted, while
     * on failure the cached values stay.
     */
    private void updateRankingAPI() {
        //get data cached
        setContentsHeader();
        ServiceGenerator.retrofit()
                .create(Ranking_API.class)
                .GetMyRanking(ServiceGenerator.getHeaders(this))
                .enqueue(new retrofit2.Callback<Ranking>() {
                    @Override
                    public void onResponse(Call<Ranking> call, Response<Ranking> response) {
                        if (response.isSuccessful()) {
                            Ranking ranking = response.body();
                            // Stores the ranking before the second setContentsHeader call, which
                            // reads the user back from Authentication.
                            Authentication.SetPoints(getBaseContext(), ranking);
                            setContentsHeader();
                        }
                    }

                    @Override
                    public void onFailure(Call<Ranking> call, Throwable t) {

                    }
                });
    }

    /**
     * Assumes the navigation view has a header at index 0 holding both views.
     */
    void enableRankingInfo() {
        navigation_view.getHeaderView(0).findViewById(R.id.tv_ranking).setVisibility(View.VISIBLE);
        navigation_view.getHeaderView(0).findViewById(R.id.tv_pontos).setVisibility(View.VISIBLE);
    }

    /**
     * Fills the first drawer header from the authenticated user and sets its click actions; it is
     * called again after ranking updates and QR results, and each call replaces the earlier
     * listeners rather than adding more.
     */
    public void setContentsHeader() {

        // Guards both a missing navigation view and a missing header, so calls before onCreate's
        // lookups do nothing.
        if (navigation_view != null && navigation_view.getHeaderView(0) != null) {

            View headerView = navigation_view.getHeaderView(0);

            ImageView imgPerfil = (ImageView) headerView.findViewById(R.id.img_perfil);

            TextView tvNome = (TextView) headerView.findViewById(R.id.tv_nome);

            TextView tvEmpresa = (TextView) headerView.findViewById(R.id.tv_empresa);

            TextView tvPontos = (TextView) headerView.findViewById(R.id.tv_pontos);

            TextView tvRanking = (TextView) headerView.findViewById(R.id.tv_ranking);

            Usuario usuario = Authentication.getAuthenticated(this);

            ImageUtils.LoadImageByUrl(this, usuario.Avatar, imgPerfil);
            tvNome.setText(usuario.Nome);

            // An empty or null company leaves whatever text the view already has.
            if (usuario.Empresa != null && !usuario.Empresa.isEmpty())
                tvEmpresa.setText(usuario.Empresa);

            // Appends "pts" straight after the number with no space, so 120 points shows as
            // "120pts".
            tvPontos.setText(String.valueOf(usuario.Pontos) + "pts");

            // Appends one fixed character straight after the ranking number.
            tvRanking.setText(String.valueOf(usuario.Ranking) + (char) 730);

            imgPerfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLaunchAcitivty(AppBaseActivity.this, MeuPerfilActivity.class);
                    mDrawerLayout.closeDrawers();
                }
            });
            // The avatar and the edit button both open the profile screen and close the drawer.
            headerView.findViewById(R.id.bt_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLaunchAcitivty(AppBaseActivity.this, MeuPerfilActivity.class);
                    mDrawerLayout.closeDrawers();
                }
            });

            headerView.findViewById(R.id.bt_notification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLaunchAcitivty(AppBaseActivity.this, NotificationsActivity.class);
                    mDrawerLayout.closeDrawers();
                }
            });

            headerView.findViewById(R.id.bt_close_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.closeDrawers();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only results for the QR request are handled; other request codes fall through to the
        // framework alone.
        if (requestCode == QRCODE) {
            if (resultCode == RESULT_OK) {
                setContentsHeader();
                // On success the returned Intent is reused with its extras and redirected to
                // PontuacaoActivity, and the header is repainted from the cached user first.
                data.setClass(this, PontuacaoActivity.class);
                startActivity(data);
            } else if (resultCode == 1970) {
                Toast.makeText(this, "Você já pontuou utilizando esse QRCode.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the moderator and opens the chat with them; the progress bar is hidden in each
     * branch before the chat starts or the error message shows.
     */
    protected void getModerador() {
        ShowProgressBar();
        ServiceGenerator.retrofit()
                .create(Evento_API.class)
                .getModerator(ServiceGenerator.getHeaders(this))
                .enqueue(new retrofit2.Callback<Moderador>() {
                    @Override
                    public void onResponse(Call<Moderador> call, Response<Moderador> response) {
                        if (response.isSuccessful()) {
                            Moderador moderador = response.body();
                            HiddenProgressBar();
                            initModeradorChat(moderador);
                        } else {
                            HiddenProgressBar();
                            Toast.makeText(getApplicationContext(), "Um erro acorreu, Verifique sua conexão", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Moderador> call, Throwable t) {
                        HiddenProgressBar();
                        Toast.makeText(getApplicationContext(), "Um erro acorreu, Verifique sua conexão", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected void initModeradorChat(Moderador usuario) {
        Intent intent = new Intent(AppBaseActivity.this, ChatActivity.class);
        // Passes the moderator's Id under the "UsuarioId" extra for ChatActivity.
        intent.putExtra("UsuarioId", usuario.Id);
        startActivity(intent);
    }

    /**
     * Adds a launcher shortcut for ids 2, 4 and 6 on API 25 and later; other ids and older
     * versions add nothing.
     */
    protected void createShortcut(menu_item item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            Intent tempIntent = null;

            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
            int colorAccent = value.data;

            switch (item.function_id) {
                case 2://CONTATOS

                    tempIntent = new Intent(getApplicationContext(), ContatosActivity.class);
                    tempIntent.setAction(Intent.ACTION_VIEW);
                    // The shortcut id is the function id as text, so adding the same function
                    // again replaces its shortcut instead of adding a second one; the Intent needs
                    // an action set, which is why ACTION_VIEW is added.
                    shortcutManager.addDynamicShortcuts(Arrays.asList(
                            new ShortcutInfo.Builder(getApplicationContext(), "" + item.function_id)
                                    .setShortLabel(item.title)
                                    .setLongLabel(item.title)
                                    .setIcon(Icon.createWithResource(getApplicationContext(), item.getIconResouce()))
                                    .setIntent(tempIntent)
                                    .build()
                    ));

                    break;
                case 4://AGENDA
                    tempIntent = new Intent(getApplicationContext(), AgendaControllerActivity.class);
                    tempIntent.setAction(Intent.ACTION_VIEW);
                    shortcutManager.addDynamicShortcuts(Arrays.asList(
                            new ShortcutInfo.Builder(getApplicationContext(), "" + item.function_id)
                                    .setShortLabel(item.title)
                                    .setLongLabel(item.title)
                                    .setIcon(Icon.createWithResource(getApplicationContext(), item.getIconResouce()))
                                    .setIntent(tempIntent)
                                    .build()
                    ));
                    break;
                case 6://QRCODE

                    tempIntent = new Intent(getApplicationContext(), QRCodeActivity.class);
                    tempIntent.setAction(Intent.ACTION_VIEW);
                    shortcutManager.addDynamicShortcuts(Arrays.asList(
                            new ShortcutInfo.Builder(getApplicationContext(), "" + item.function_id)
                                    .setShortLabel(item.title)
                                    .setLongLabel(item.title)
                                    .setIcon(Icon.createWithResource(getApplicationContext(), item.getIconResouce()))
                                    .setIntent(tempIntent)
                                    .build()
                    ));

                    break;

            }
        }
    }

    /**
     * Called at the start of createMenuNav so shortcuts from an earlier menu load are gone before
     * the new menu arrives; on versions before API 25 it does nothing.
     */
    protected void clearShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            shortcutManager.removeAllDynamicShortcuts();
        }
    }
}
