/*
 * Shows a single feed category passed in the starting intent. The screen has a title, a lock icon
 * for private categories, a bell toggle for favoriting, a timeline tab and a members tab in a
 * ViewPager, and a vertical menu for unsubscribing. Private categories the user is not subscribed
 * to show a closed panel with the member count, and both tabs hold blank fragments. The posts are
 * fetched first, and the tab adapter is created only after they load. A first-visit instructions
 * overlay is driven by a status stored in shared preferences. Favorite, unfavorite and unsubscribe
 * each send one request and show either the server's message or a parsed error.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Feed_Category_API;
import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.Interface.OnClickInterface;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.FeedCategory;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Feed_category_tab_fragment;
import br.com.beltebex.project.TabFragment.Members_tab_fragment;
import br.com.beltebex.project.Utils.AnimateUtils;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ResponseUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedCategoryActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, OnClickInterface {

    LinearLayout closedFeedFragment;
    TextView closedFeedTitle;
    TextView closedFeedStatus;

    /**
     * These three values are stored under "isNewUser" in the "NewUser" preferences. 0 is also the
     * default when the key is absent, so NONE means no status has been stored yet.
     */
    final private int NONE = 0;
    final private int NEW_USER = 1;
    final private int DEFAULT_USER = 2;

    private FeedCategory feedCategory;
    private ImageView btBell;
    private ImageView btBellOff;
    private ImageView btVertMenu;
    private RelativeLayout frameInstructions;
    private LinearLayout btBellInfo;
    private LinearLayout btNotificationInstructionsMessage;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View view;
    private TabPagerAdapter mAdapter;
    Feed_category_tab_fragment feedFragment;
    Members_tab_fragment membersFragment;
    ImageView menuVert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first visit moves NONE to NEW_USER. The status becomes DEFAULT_USER once the overlay
        // is dismissed or a load finishes without showing it.
        int userStatus = getUserStatus();
        if (userStatus == NONE)
            setUserStatus(NEW_USER);


        // Precondition: the intent must carry a FeedCategory under "feedCategory", as FeedActivity
        // sets it. Every later step reads this object.
        feedCategory = (FeedCategory) getIntent().getSerializableExtra("feedCategory");

        if(feedCategory.Title!=null)
            setTitle(feedCategory.Title);

        if (feedCategory.Private)
            findViewById(R.id.toolbar_lock).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.toolbar_lock).setVisibility(View.GONE);

        // The bar stays visible until one of the fetchPosts callbacks hides it, which happens on
        // every outcome.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // Must run before setBellType and the menu enable or disable calls, because those use the
        // views it looks up.
        constructor();
        setBellType(feedCategory.Favorite);
        fetchPosts();

        // The menu works only for subscribed users. The white tint is applied only on the enable
        // path.
        if (feedCategory.Subscribed ){
            enableMenuVert();
        }else{
            disableMenuVert();
        }
    }

    /**
     * Looks up the views, wires the click handlers, adds the two tabs and chooses between the
     * closed panel and the normal view.
     */
    private void constructor(){
        btVertMenu = (ImageView) findViewById(R.id.bt_vertical_menu);
        btBell = (ImageView) findViewById(R.id.bt_bell);
        btBellOff = (ImageView) findViewById(R.id.bt_bell_off);
        // Looks up the same view id as btVertMenu, so both fields refer to one view.
        menuVert = (ImageView) findViewById(R.id.bt_vertical_menu);
        btBellInfo = (LinearLayout) findViewById(R.id.bt_bell_info);
        btNotificationInstructionsMessage = (LinearLayout) findViewById(R.id.notification_instructions_message);
        frameInstructions = (RelativeLayout) findViewById(R.id.frame_notification_instructions);

        btVertMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        btNotificationInstructionsMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInstructions();
                setUserStatus(DEFAULT_USER);
            }
        });
        // The bell inside the instructions overlay does three things: dismisses the overlay, marks
        // the user as DEFAULT_USER, and favorites the category.
        btBellInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInstructions();
                setUserStatus(DEFAULT_USER);
                setBellType(true);
                favoriteFeed();
            }
        });
        // A visible bell means the category is favorited, so tapping it unfavorites. The icon
        // switches before the request is sent, and the callbacks do not change it.
        btBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBellType(false);
                unfavoriteFeed();
            }
        });
        btBellOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBellType(true);
                favoriteFeed();
            }
        });

        closedFeedFragment = (LinearLayout) findViewById(R.id.closed_feed);
        closedFeedTitle = (TextView) findViewById(R.id.closed_feed_title);
        closedFeedStatus =(TextView) findViewById(R.id.closed_feed_status);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        // The tabs are added here, so getTabCount returns 2 when createTabsAdapter runs after the
        // posts load.
        fillTabs();

        // Same condition the pager adapter uses to serve blank fragments. When it holds, the
        // closed panel covers the content.
        if (feedCategory.Private && ! feedCategory.Subscribed)
            closeFeedFragFillData();
        else
            closedFeedFragment.setVisibility(View.GONE);

    }

    private void closeFeedFragFillData() {
        String stringComunidade = getResources().getString(R.string.closed_community);
        int membros = feedCategory.NumUsers;
        String stringMembros = getResources().getString(R.string.members);
        // Example: with NumUsers 12 the text reads the closed_community string, then 12, then the
        // members string, separated by spaces.
        closedFeedStatus.setText(stringComunidade+ " " + membros + " " +stringMembros);
        closedFeedTitle.setText(feedCategory.Title);
        closedFeedFragment.setVisibility(View.VISIBLE);
    }

    /**
     * Back always starts a new FeedActivity and finishes this one, so the feed screen is rebuilt
     * and refetched.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, FeedActivity.class);
        startActivity(intent);
        finish();
    }

    private void createTabsAdapter(){
        // The page count comes from the tabs added in fillTabs, which gives two pages.
        mAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), tabLayout.getTabCount() );
        viewPager.setAdapter(mAdapter);
        // Two listeners keep the pager and the tabs in step: swiping moves the tab indicator, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    private void fillTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(this.getResources().getString(R.string.timeline)));
        tabLayout.addTab(tabLayout.newTab().setText(this.getResources().getString(R.string.members)));
    }


    private void setUserStatus(int userStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("NewUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isNewUser", userStatus);
        editor.apply();
    }

    private int getUserStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("NewUser", Context.MODE_PRIVATE);
        int userStatus = sharedPreferences.getInt("isNewUser", 0);
        return userStatus;
    }

    private void showInstructions() {
        frameInstructions.setVisibility(View.VISIBLE);
        AnimateUtils.fade(frameInstructions, 300);
    }

    private void hideInstructions() {
        // The 300 ms delay below matches the fade duration passed here, so the view is set to GONE
        // only after the animation has had time to run.
        AnimateUtils.fade(frameInstructions, 300);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameInstructions.setVisibility(View.GONE);
            }
        }, 300);
    }


    /**
     * Exactly one of the two icons is visible: true shows the filled bell, false shows the
     * bell-off icon.
     */
    private void setBellType(Boolean favorite){
        if (favorite){
            btBell.setVisibility(View.VISIBLE);
            btBellOff.setVisibility(View.GONE);
        }
        else{
            btBell.setVisibility(View.GONE);
            btBellOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the category id as a call argument. favoriteFeed sends it inside a string map instead.
     */
    private void unfavoriteFeed() {
        ServiceGenerator
                .retrofit()
                .create(Feed_Category_API.class)
                .unfavoiteFeed(ServiceGenerator.getHeaders(this), feedCategory.Id)
                .enqueue(new Callback<HashMap<String, String>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                        // A non-null body means success, and its map is shown by ResponseUtils.
                        // Otherwise ErrorUtils parses the error body into an APIError for the
                        // toast.
                        if (response.body() != null) {
                            ResponseUtils.showSuccessMessage(FeedCategoryActivity.this, response.body());
                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(FeedCategoryActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                        Toast.makeText(FeedCategoryActivity.this, "Erro na conexão com o servidor...", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void favoriteFeed() {
        HashMap<String, String> fields = new HashMap<>();
        // Example: category Id 7 becomes the field map {"id": "7"}.
        fields.put("id", Integer.toString(feedCategory.Id));
        ServiceGenerator
                .retrofit()
                .create(Feed_Category_API.class)
                .favoriteFeed(ServiceGenerator.getHeaders(this), fields)
                .enqueue(new Callback<HashMap<String, String>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                        if (response.body() != null) {
                            ResponseUtils.showSuccessMessage(FeedCategoryActivity.this, response.body());
                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(FeedCategoryActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                        Toast.makeText(FeedCategoryActivity.this, "Erro na conexão com o servidor...", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends 1 and the category id along with the auth headers.
     */
    private void fetchPosts() {
        ServiceGenerator
                .retrofit(Publicacao.class)
                .create(Publicacao_API.class)
                .GetPosts(ServiceGenerator.getHeaders(this), 1 , feedCategory.Id)
                .enqueue(new Callback<List<Publicacao>>() {
                    @Override
                    public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {
                        List<Publicacao> posts = response.body();
                        if (response.isSuccessful() && posts != null) {
                            Authentication mAuth = Authentication.getAuthenticated(FeedCategoryActivity.this);
                            feedFragment = Feed_category_tab_fragment.newInstance(posts, true, true, feedCategory);
                            // The adapter is created only now because getItem at position 0
                            // returns feedFragment, which must already exist.
                            createTabsAdapter();
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            // The overlay appears only for NEW_USER on a category that is not yet
                            // favorited. Any other successful load sets DEFAULT_USER. Example: a
                            // first visit to a favorited category stores DEFAULT_USER, so the
                            // overlay is never shown later.
                            if (getUserStatus() == NEW_USER && !feedCategory.Favorite)
                                showInstructions();
                            else
                                setUserStatus(DEFAULT_USER);
                        }else{
                            // An unsuccessful or empty response only hides the bar. No adapter is
                            // set, so the pager stays empty.
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                        Toast.makeText(FeedCategoryActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_feed_category;
    }

    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.menu_feed_category);
        popup.show();
    }

    /**
     * item1 sends the unsubscribe request and finishes the activity at once, without waiting for
     * the response. Both branches return false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item1:
                unSubscribeFeed();
                finish();
                return false;
            default:
                return false;
        }
    }

    /**
     * An inner class, because getItem reads feedCategory and feedFragment from the activity.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        int tabCount;

        TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        /**
         * FragmentPagerAdapter calls getItem only when the fragment for a position is not already
         * held by the manager.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // A locked category gets an empty Fragment, so no posts or members are shown
                    // behind the closed panel.
                    if (feedCategory.Private && !feedCategory.Subscribed){
                        return new Fragment();
                    }
                    else{
                        // Registers the activity as the fragment's OnClickInterface, so that
                        // fragment's clicks reach onClick below.
                        feedFragment.setOnClickInterface(FeedCategoryActivity.this);
                        return feedFragment;
                    }
                case 1:
                    if (feedCategory.Private && !feedCategory.Subscribed){
                        return new Fragment();
                    }
                    else {
                        membersFragment = Members_tab_fragment.newInstance(feedCategory.Id);
                        return membersFragment;
                    }
                // Only positions 0 and 1 occur, because tabCount is 2.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    private void unSubscribeFeed(){
        ServiceGenerator
                .retrofit()
                .create(Feed_Category_API.class)
                .unsubscribeFeed(ServiceGenerator.getHeaders(this), feedCategory.Id)
                .enqueue(new Callback<HashMap<String, String>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                        if (response.body() != null) {
                            ResponseUtils.showSuccessMessage(FeedCategoryActivity.this, response.body());
                        } else {
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(FeedCategoryActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                        Toast.makeText(FeedCategoryActivity.this, "Erro na conexão com o servidor...", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Disabling does not touch the tint. Only enableMenuVert sets the white color filter.
     */
    void disableMenuVert(){
        menuVert.setEnabled(false);
    }
    void enableMenuVert(){
        menuVert.setEnabled(true);
        menuVert.setColorFilter(getResources().getColor(R.color.white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Mirrors FeedActivity: the like flag from request code 999 goes to feedFragment, which is
        // set once the posts have loaded.
        if(requestCode==999){
            Bundle bundle = data.getExtras();
            int id = bundle.getInt("id");
            boolean like = bundle.getBoolean("like");
            feedFragment.atualizaLista(like);
            Log.d("passgem", "id = "+id +" like = "+like);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called through OnClickInterface by the timeline fragment, and enables the vertical menu.
     */
    @Override
    public void onClick() {
        enableMenuVert();
    }
}
