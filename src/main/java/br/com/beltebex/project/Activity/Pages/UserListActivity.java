package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.User_Meet_Fragment;

import java.util.List;

public class UserListActivity extends BaseActivity {
    private Usuario mUsuario;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored user the tab still shows, but the pager never gets an adapter.
        mUsuario = Authentication.getAuthenticated(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TabLayout.Tab todos = tabLayout.newTab();
        todos.setText(R.string.todos);

        tabLayout.addTab(todos);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.tab_pager);

        if (mUsuario != null) CreateAdapterTab();

        if (getIntent().getBooleanExtra("request", false)) {
            TabLayout.Tab requestTab = tabLayout.getTabAt(2);
            if (requestTab != null) {
                requestTab.select();
            }
        }


    }

    private void CreateAdapterTab() {
        // The page count comes from the tab layout, so pages match tabs: one tab gives one page.
        final PagerAdapter mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        // Stops the pager's view state from being saved and restored with the parent hierarchy, so
        // it starts fresh after recreation.
        viewPager.setSaveFromParentEnabled(false);

        viewPager.setAdapter(mPagerAdapter);

        // Swiping the pager updates the selected tab; the listener below covers the other
        // direction, from tab to page.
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
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        List<Usuario> mList;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        /**
         * Only position 0 is handled, and any other position returns null; getCount equals the tab
         * count, so with one tab only position 0 is requested.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return User_Meet_Fragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_list;
    }

}
