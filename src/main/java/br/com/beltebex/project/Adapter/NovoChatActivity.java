package br.com.beltebex.project.Adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import br.com.beltebex.project.Activity.Pages.BaseActivity;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Usuarios_tab_Fragment;

/**
 * Starts a conversation: the searchable attendees list in UserListActivity's layout, in chat mode,
 * so a tap opens ChatActivity with that person's id as "UsuarioId".
 */
public class NovoChatActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tab_layout).setVisibility(View.GONE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.tab_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Usuarios_tab_Fragment.newInstance();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    // Runs before the fragment builds its list, also for a fragment restored after recreation.
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof Usuarios_tab_Fragment) {
            ((Usuarios_tab_Fragment) fragment).isFromChat = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_list;
    }
}
