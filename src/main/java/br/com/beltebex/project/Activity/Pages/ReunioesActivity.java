/*
 * Hosts two tabs of meetings, "MINHAS REUNIÕES" and "CONVITES", each a ReunioesFragment built for
 * index 0 or 1 with the current search string. RefreshList rebuilds the tabs and creates a fresh
 * PagerAdapter. It runs from onCreate and again from every onResume, so the first launch builds
 * everything twice and each return to the screen recreates the pages. A page-change listener and a
 * tab-selected listener keep the pager and the tab strip in step in both directions.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import br.com.beltebex.project.Classes.Reuniao;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Fragments.ReunioesFragment;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReunioesActivity extends AppBaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private PagerAdapter mAdapter;
    private Usuario mUsuario;

    private String search = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reunioes);

        mUsuario = Authentication.getAuthenticated(this);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.tab_pager);

        RefreshList();
    }

    public void RefreshList() {

        ShowProgressBar();
        // Clearing the tabs first keeps the count at two across repeated refreshes; without it,
        // each onResume would add another pair and the adapter's page count would grow with them.
        tabLayout.removeAllTabs();

        HiddenProgressBar();

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.addTab(tabLayout.newTab().setText("MINHAS REUNIÕES"));
        tabLayout.addTab(tabLayout.newTab().setText("CONVITES"));

        // The adapter takes its page count from getTabCount, so it has to be created after the two
        // tabs are added.
        CreateAdapterTab();

        viewPager = findViewById(R.id.tab_pager);
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable with the same gray drawable.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
        {
            viewPager.setBackground(getResources().getDrawable(R.drawable.bg_infos_gray));
        }
        else{
            viewPager.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_infos_gray));
        }

    }

    private void CreateAdapterTab() {
        mAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setOnTabSelectedListener replaces any earlier listener, so a tab tap moves the pager to
        // the matching position.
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

    @Override
    protected void onResume() {
        super.onResume();
        RefreshList();
    }

    /**
     * FragmentStatePagerAdapter can destroy off-screen fragments and rebuild them through getItem,
     * so each page is recreated from its index and search alone.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {


        int mNumOfTabs;
        private Map<Integer, LinkedHashMap<String, List<Reuniao>>> mList;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            mList = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 maps to index 1, so with two tabs position 1 shows
            // CONVITES.
            if (position == 0) {
                return ReunioesFragment.newInstance(0, search);
            } else {
                return ReunioesFragment.newInstance(1, search);
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
