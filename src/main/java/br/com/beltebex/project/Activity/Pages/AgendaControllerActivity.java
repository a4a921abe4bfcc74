/*
 * Hosts a tabbed agenda. It fetches the categories for the menu key received as the "variable"
 * extra, adds one tab per category, and backs the tabs with a ViewPager whose pages are
 * AgendaFragment instances built from each category id. The filter action opens
 * FilterPlacesActivity with the current place ids. A returned result replaces the static places
 * list and reloads the tabs. Tab order and page order both follow the order of the fetched
 * categories.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import br.com.beltebex.project.API.Agenda_API;
import br.com.beltebex.project.Classes.Agenda;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Fragments.AgendaFragment;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.CategoriaAgenda;
import br.com.beltebex.project.POJO.MenuAgenda;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgendaControllerActivity extends AppBaseActivity {


    private TabLayout tabLayout;
    /**
     * The default is overwritten in onCreate by the intent extra, which getStringExtra returns as
     * null when absent.
     */
    public String menu = "itemAgenda01";
    /**
     * Never reassigned here, so every fragment receives an empty search string.
     */
    private String search = "";
    private ViewPager viewPager;
    private PagerAdapter mAdapter;
    private Usuario mUsuario;
    private MenuAgenda mMenuAgenda;
    /**
     * Static, so the chosen place ids survive across instances of this activity for as long as the
     * process lives.
     */
    public static List<Integer> places = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_agenda_controller);
        this.mUsuario = Authentication.getAuthenticated(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        // This value is the key sent with GetCategory, so it must be set before RefreshList runs.
        menu = getIntent().getStringExtra("variable");

        RefreshList();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.menu_item_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_filter:
                Intent intent = new Intent(getApplicationContext(), FilterPlacesActivity.class);
                // The list is passed as Serializable; ArrayList, the initial type, satisfies this.
                intent.putExtra("tagsFiltered", (Serializable) places);

                // Starts FilterPlacesActivity but uses FilterTagsActivity's request code.
                // onActivityResult matches on that same code, so the two must stay identical.
                startActivityForResult(intent, FilterTagsActivity._REQUESTCODE);
                break;
            default:
        }
        // Returns true for every item after the superclass call, including the default branch.
        return true;
    }

    private void RefreshList() {

        ShowProgressBar();
        // Clearing tabs before the request keeps a repeated refresh from stacking duplicate tabs.
        tabLayout.removeAllTabs();
        ServiceGenerator.retrofit(Agenda.class).create(Agenda_API.class).GetCategory(ServiceGenerator.getHeaders(this), menu).enqueue(new Callback<MenuAgenda>() {
            @Override
            public void onResponse(Call<MenuAgenda> call, Response<MenuAgenda> response) {
                // The progress bar is hidden on both success and failure, so it never stays on
                // after a response.
                HiddenProgressBar();

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                if (response.isSuccessful()) {
                    mMenuAgenda = response.body();

                    // One tab is added per category in response order. getItem uses the same index
                    // into categories, so tab position N maps to category N.
                    for (CategoriaAgenda categoria : mMenuAgenda.categories) {
                        tabLayout.addTab(tabLayout.newTab().setText(categoria.title));
                    }

                    // Must run after the tabs are added, because the adapter's page count is read
                    // from tabLayout.getTabCount().
                    CreateAdapterTab();

                    viewPager = (ViewPager) findViewById(R.id.tab_pager);
                    // setBackground exists only from API 16; older devices fall back to
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewPager.setBackground(getResources().getDrawable(R.drawable.bg_infos_gray));
                    } else {
                        viewPager.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_infos_gray));
                    }
                }
            }

            @Override
            public void onFailure(Call<MenuAgenda> call, Throwable t) {
                HiddenProgressBar();
            }
        });
    }

    private void CreateAdapterTab() {
        mAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(mAdapter);

        // Together with the tab listener below, this links the two views both ways: swipes move
        // the tab indicator, and tab taps move the pager.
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

    /**
     * Replaces the shared list and reloads the categories and tabs from the server.
     */
    public void setPlaces(List<Integer> tags){
        places = tags;

        RefreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Hides the keyboard on every returned result, whatever the request code.
        ServiceGenerator.hideKeyboardFrom(this);

        //receiver callback data for FilterTagsActivity request
        if (requestCode == FilterTagsActivity._REQUESTCODE && resultCode == RESULT_OK) {
            // A result with no extras leaves places and the tabs unchanged.
            if (resultIntent.getExtras() != null) {
                setPlaces((List<Integer>) resultIntent.getSerializableExtra("tags"));
            }
        }
    }

    /**
     * Pager adapter with a page count fixed when it is built; a new instance is created on every
     * refresh.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        private Map<Integer, LinkedHashMap<String, List<Agenda>>> mList;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            mList = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {

            // Builds a fresh fragment from the category id at this position.
            // FragmentStatePagerAdapter may destroy off-screen pages and call this again when the
            // user returns to them.
            return AgendaFragment.newInstance(mMenuAgenda.categories.get(position).id, search);
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
