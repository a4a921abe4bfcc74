/*
 * Shows a speaker received as a serialized "palestrante" extra. A header holds the name, cargo and
 * avatar, and a fragment area switches between an about tab and a schedule tab. onCreate shows the
 * progress bar, wires views and tab buttons in constructor(), and fills the header in setContent.
 * It then simulates a click on the about button, so the about fragment and its highlight are the
 * first content. Each tab button turns itself white, dims the other to whiteHint and swaps in a
 * freshly built fragment through replaceFragment.
 */
package br.com.beltebex.project.Activity.Pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Palestrante;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Speaker_tab_about;
import br.com.beltebex.project.TabFragment.Speaker_tab_schedule;
import br.com.beltebex.project.Utils.ImageUtils;

public class SpeakerActivity extends BaseActivity {

    private Palestrante mPalestrante;
    private TextView bt_programming,
            bt_about,
            tv_title,
            tv_subtitle,
            tv_empresa,
            tv_cargo,
            tv_nome,
            tv_descricao;

    private ImageView img_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress bar stays visible until setContent hides it; when the extra is missing, it
        // is never hidden, but the activity finishes.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        constructor();

        if (getIntent().getSerializableExtra("palestrante") != null) {
            mPalestrante = (Palestrante) getIntent().getSerializableExtra("palestrante");
            setContent();
        } else {
            // finish() only schedules closing, so the rest of onCreate, including the click below,
            // still runs.
            finish();
        }
        // performClick runs the about listener, which sets both button colors as well as the
        // fragment; setDefaultFragment would only swap the fragment.
        bt_about.performClick();
    }

    private void constructor() {
        bt_programming = findViewById(R.id.bt_programming);
        bt_about = findViewById(R.id.bt_about);
        img_logo = findViewById(R.id.iv_logo);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_sub_title);
        tv_nome = findViewById(R.id.tv_nome);

        bt_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_about.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                bt_programming.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));
                Speaker_tab_about aboutFragment = Speaker_tab_about.newInstance(mPalestrante);
                replaceFragment(aboutFragment);
            }
        });

        bt_programming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_about.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteHint));
                bt_programming.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                // A new fragment is built on every tap, so switching tabs never reuses a previous
                // instance or its state.
                Speaker_tab_schedule aboutFragment = Speaker_tab_schedule.newInstance(mPalestrante);
                replaceFragment(aboutFragment);
            }
        });
    }

    private void setDefaultFragment() {
        replaceFragment(Speaker_tab_about.newInstance(mPalestrante));
    }

    private void setContent() {
        setTitle(mPalestrante.Nome);
        // The avatar is loaded into the header, and a tap on it opens ImagePostActivity with the
        // same URL and the image view.
        ImageUtils.LoadImageByUrl(this, mPalestrante.Avatar, img_logo);
        tv_title.setText(mPalestrante.Nome);
        tv_subtitle.setText(mPalestrante.Cargo);

        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePostActivity.launch(SpeakerActivity.this, img_logo, mPalestrante.Avatar);
            }
        });
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * replace() removes whatever occupies layout_fragment, so only one tab fragment exists at a
     * time. The transaction is not added to the back stack, so Back leaves the activity instead of
     * stepping through tabs.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.layout_fragment, fragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow calls onBackPressed, so it behaves the same as the Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_speaker;
    }
}
