/*
 * Hosts three tabs (all users, contacts, requests) over a ViewPager whose fragments are created by
 * position. The tabs are built by hand, and the pager and tab bar are linked only when an
 * authenticated user exists. Swiping a page then updates the selected tab through
 * TabLayoutOnPageChangeListener. Selecting a tab moves the pager and restyles the toolbar through
 * handleToolbar. The "request" extra selects the third tab once setup is done.
 */
package br.com.beltebex.project.Activity.Pages;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Amigos_tab_Fragment;
import br.com.beltebex.project.TabFragment.Solicitacoes_tab_Fragment;
import br.com.beltebex.project.TabFragment.Usuarios_tab_Fragment;

import java.util.List;

public class ParticipantesActivity extends AppBaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Usuario mUsuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_participantes);
        // The authenticated user decides below whether the pager gets an adapter at all.
        mUsuario = Authentication.getAuthenticated(this);
        ShowProgressBar();

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        TabLayout.Tab tabAll = tabLayout.newTab();
        TabLayout.Tab tabAmigos = tabLayout.newTab();
        TabLayout.Tab tabRequest= tabLayout.newTab();

        tabAll.setText(R.string.todos);
        tabAmigos.setText(R.string.contatos);
        tabRequest.setText(R.string.solicitacoes);

        tabLayout.addTab(tabAll);
        tabLayout.addTab(tabAmigos);
        tabLayout.addTab(tabRequest);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.tab_pager);

        // With no authenticated user no adapter or tab listener is attached, so the pager stays
        // empty and selecting a tab changes nothing else.
        if (mUsuario != null) {
            CreateAdapterTab();
        }

        if (getIntent().getBooleanExtra("request", false)){
            // Index 2 is the requests tab added third above. Because the tab listener is
            // registered in CreateAdapterTab, this selection also moves the pager and restyles the
            // toolbar.
            tabLayout.getTabAt(2).select();
        }
    }

    /* Shows or hides the search view in the toolbar */
    private void setSearchBarVisibility(Boolean visible){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the search view is shown the toolbar turns white. When it is hidden the toolbar
        // returns to the primary color with a white title.
        if (visible){
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));

            findViewById(R.id.toolbar_searchview).setVisibility(View.VISIBLE);
        }else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            findViewById(R.id.toolbar_searchview).setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 (all users) shows the search view. Positions 1 and 2 hide it and set the toolbar
     * title to the contacts or requests string.
     */
    private void handleToolbar(int position){
        switch (position){
            case 0:
                setSearchBarVisibility(true);
                Color color = new Color();
                break;
            case 1:
                setSearchBarVisibility(false);
                setTheme(R.style.AppTheme_ActionBarWhite);
                setToolbar(R.string.contatos);
                break;
            case 2:
                setSearchBarVisibility(false);
                setTheme(R.style.AppTheme_ActionBarWhite);
                setToolbar(R.string.solicitacoes);
                break;
        }
    }

    private void CreateAdapterTab() {
        // The page count comes from the tab bar, three here, so the pager offers exactly the
        // positions that getItem handles.
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        // The pager is excluded from state saving through its parent, so on recreation it does not
        // restore its previous page on its own.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setAdapter(adapter);
        // Page swipes select the matching tab, and the listener below then calls handleToolbar for
        // that position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleToolbar(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    /**
     * FragmentStatePagerAdapter asks getItem for a new fragment whenever a page needs one, so each
     * position maps to a fresh instance. Positions outside 0 to 2 return null.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        List<Usuario> mList;
        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return Usuarios_tab_Fragment.newInstance();
                case 1:
                    return Amigos_tab_Fragment.newInstance();
                case 2:
                    return Solicitacoes_tab_Fragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
