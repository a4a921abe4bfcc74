/*
 * Shows the details of one Expositor. The Expositor comes either serialized in the launching
 * Intent under "expositor", or from a Retrofit GetExpositor call made with the "expositorId" int
 * extra. The screen finishes when neither yields one. Once mExpositor is set, inflateTags,
 * setMidiasSociais and setContent run in that order, all reading the shared mExpositor field, and
 * setContent ends by calling hideLabels. Tapping the favorite icon flips mExpositor.favorite
 * locally, recolors the icon and enqueues an add or remove request whose answer is ignored.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.API.Expositor_API;
import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpositorActivity extends BaseActivity {
    /**
     * Path sent as the first argument of AddFavorite and RemoveFavorite; GetExpositor in onCreate
     * does not take it.
     */
    private String mEndPoint = "users/patrocinadores_1.json";
    /**
     * Assigned once, in onCreate or in the GetExpositor callback; inflateTags, setMidiasSociais
     * and setContent read its fields directly, so they may only run after it is assigned.
     */
    private Expositor mExpositor;
    private ImageView img_favorite;
    private ImageView bt_facebook;
    private ImageView bt_instagram;
    private ImageView bt_linkedin;
    private ImageView bt_twitter;
    private ImageView img_logo;
    private FrameLayout bt_products;
    private TextView tv_nome;
    private TextView tv_short_desc;
    private TextView tv_telefone;
    private TextView tv_email;
    private TextView tv_site;
    private TextView tv_descricao;
    private FlexboxLayout flexbox_tags;
    private ImageView img_produto_1;
    private ImageView img_produto_2;
    private ImageView img_produto_3;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_expositor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hidden again only at the end of setContent; on every path that calls finish() instead,
        // setContent is never reached.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        img_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_nome = (TextView) findViewById(R.id.tv_title);
        tv_short_desc = (TextView) findViewById(R.id.tv_sub_title);
        tv_telefone = (TextView) findViewById(R.id.tv_telefone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_descricao = (TextView) findViewById(R.id.tv_descricao);
        flexbox_tags = (FlexboxLayout) findViewById(R.id.flexbox_tags);

        img_produto_1 = (ImageView) findViewById(R.id.img_produto_1);
        img_produto_2 = (ImageView) findViewById(R.id.img_produto_2);
        img_produto_3 = (ImageView) findViewById(R.id.img_produto_3);

        bt_facebook = (ImageView) findViewById(R.id.bt_facebook);
        bt_instagram = (ImageView) findViewById(R.id.bt_instagram);
        bt_linkedin = (ImageView) findViewById(R.id.bt_linkedin);
        bt_twitter = (ImageView) findViewById(R.id.bt_twitter);

        img_favorite = (ImageView) findViewById(R.id.img_favorite);
        bt_products = (FrameLayout) findViewById(R.id.bt_products);


        // The serialized object takes priority. The int extra defaults to 0 and 0 is treated as
        // absent, so an Expositor whose id is 0 cannot be loaded this way.
        if (getIntent().getSerializableExtra("expositor") != null) {
            mExpositor = (Expositor) getIntent().getSerializableExtra("expositor");
            inflateTags();
            setMidiasSociais();
            setContent();
        } else if (getIntent().getIntExtra("expositorId", 0) != 0) {
            int expositorId = getIntent().getIntExtra("expositorId", 0);
            Expositor_API api = ServiceGenerator.retrofit().create(Expositor_API.class);
            // The request runs asynchronously, and the progress bar stays visible until its
            // callback runs.
            api.GetExpositor(ServiceGenerator.getHeaders(this), expositorId).enqueue(new Callback<Expositor>() {
                @Override
                public void onResponse(Call<Expositor> call, Response<Expositor> response) {
                    if (response.isSuccessful()) {
                        mExpositor = response.body();
                        inflateTags();
                        setMidiasSociais();
                        setContent();
                    } else {
                        // Any non-successful HTTP status closes the screen silently, just as a
                        // network failure does in onFailure.
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<Expositor> call, Throwable t) {
                    finish();
                }

            });
        } else {
            finish();
        }
    }

    /**
     * Appends one chip per Tag to flexbox_tags without clearing it first, so a second call would
     * duplicate the chips. A null tag list leaves the box empty.
     */
    private void inflateTags() {
        if (this.mExpositor.tags == null)
            return;
        LayoutInflater inflater = this.getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so these are 4 px on every screen density, not dp.
        layoutParams.setMargins(4, 4, 4, 0);
        for (Tag tag : mExpositor.tags) {
            // Inflating with a null parent drops the layout params of the XML root, which is why
            // explicit params are set below. The single layoutParams instance is shared by every
            // chip.
            TextView tv_tag = (TextView) inflater.inflate(R.layout.tag_textview, null);
            // setBackgroundTintList exists only from API 21, so older devices keep the layout's
            // own background. Color.parseColor throws IllegalArgumentException for a hexColor it
            // cannot parse, such as "#GG0000".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tv_tag.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(tag.hexColor)));
            }
            tv_tag.setText(tag.name);
            tv_tag.setLayoutParams(layoutParams);

            this.flexbox_tags.addView(tv_tag);
        }
    }

    /**
     * Each of the four buttons is made visible and clickable only when its field is non-null and
     * non-empty. Otherwise it keeps the visibility set in the layout.
     */
    private void setMidiasSociais() {
        if (mExpositor.Facebook != null && !mExpositor.Facebook.isEmpty()) {
            bt_facebook.setVisibility(View.VISIBLE);

            bt_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read when the button is clicked, not when the listener is
                    // attached, and is turned into a URL by ServiceGenerator.getUrl before
                    // ACTION_VIEW opens it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(mExpositor.Facebook)));
                    startActivity(intent);
                }
            });
        }

        if (mExpositor.Twitter != null && !mExpositor.Twitter.isEmpty()) {
            bt_twitter.setVisibility(View.VISIBLE);

            bt_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(mExpositor.Twitter)));
                    startActivity(intent);
                }
            });
        }

        if (mExpositor.Linkedin != null && !mExpositor.Linkedin.isEmpty()) {
            bt_linkedin.setVisibility(View.VISIBLE);

            bt_linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(mExpositor.Linkedin)));
                    startActivity(intent);
                }
            });
        }

        if (mExpositor.Instagram != null && !mExpositor.Instagram.isEmpty()) {
            bt_instagram.setVisibility(View.VISIBLE);

            bt_instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(mExpositor.Instagram)));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Only ever switches views to VISIBLE and never hides anything. tv_contact is shown when any
     * one of Site, Telefone or Email is present. Empty fields leave their views as the layout
     * defines them.
     */
    private void hideLabels() {
        if (mExpositor != null) {
            if (mExpositor.Descricao != null && !mExpositor.Descricao.isEmpty()) {
                findViewById(R.id.tv_about).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_descricao).setVisibility(View.VISIBLE);
            }
            if (mExpositor.Site != null && !mExpositor.Site.isEmpty()) {
                findViewById(R.id.tv_site).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_contact).setVisibility(View.VISIBLE);
            }
            if (mExpositor.Telefone != null && !mExpositor.Telefone.isEmpty()) {
                findViewById(R.id.tv_telefone).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_contact).setVisibility(View.VISIBLE);
            }
            if (mExpositor.Email != null && !mExpositor.Email.isEmpty()) {
                tv_email.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_contact).setVisibility(View.VISIBLE);
            }
        }
    }

    private void setContent() {
        setTitle(mExpositor.Nome);
        ImageUtils.LoadImageByUrl(this, mExpositor.Logo, img_logo);
        ImageUtils.LoadImageByUrl(this, mExpositor.ImagemProduto1, img_produto_1);
        ImageUtils.LoadImageByUrl(this, mExpositor.ImagemProduto2, img_produto_2);
        ImageUtils.LoadImageByUrl(this, mExpositor.ImagemProduto3, img_produto_3);
        // All three images are requested first. Any view whose URL is null or empty is then set to
        // GONE, so it takes no space; a GONE view also gets no clicks, so the listeners below
        // never fire for it.
        if (mExpositor.ImagemProduto1 == null || mExpositor.ImagemProduto1.isEmpty())
            img_produto_1.setVisibility(View.GONE);

        if (mExpositor.ImagemProduto2 == null || mExpositor.ImagemProduto2.isEmpty())
            img_produto_2.setVisibility(View.GONE);

        if (mExpositor.ImagemProduto3 == null || mExpositor.ImagemProduto3.isEmpty())
            img_produto_3.setVisibility(View.GONE);


        img_produto_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePostActivity.launch(ExpositorActivity.this, img_produto_1, mExpositor.ImagemProduto1);
            }
        });

        img_produto_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePostActivity.launch(ExpositorActivity.this, img_produto_2, mExpositor.ImagemProduto2);
            }
        });

        img_produto_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePostActivity.launch(ExpositorActivity.this, img_produto_3, mExpositor.ImagemProduto3);
            }
        });
        // BreveDescricao is set directly, so a null value clears the view. The four fields below
        // go through setTexto, which leaves the layout's text in place when a value is empty.
        tv_nome.setText(mExpositor.Nome);
        tv_short_desc.setText(mExpositor.BreveDescricao);
        setTexto(tv_telefone, mExpositor.Telefone);
        setTexto(tv_email, mExpositor.Email);
        setTexto(tv_site, mExpositor.Site);
        setTexto(tv_descricao, mExpositor.Descricao);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);

        // The initial tint uses SRC_IN, with red_favorite for favorites and gray7373 otherwise.
        if (mExpositor.favorite) {
            img_favorite.setColorFilter(ContextCompat.getColor(this, R.color.red_favorite), PorterDuff.Mode.SRC_IN);
        } else {
            img_favorite.setColorFilter(ContextCompat.getColor(this, R.color.gray7373), PorterDuff.Mode.SRC_IN);
        }

        img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Expositor_API api = ServiceGenerator.retrofit().create(Expositor_API.class);
                // The local flag and the icon change before the request is sent. The request's
                // outcome is not checked, so both keep the new state whatever the server answers.
                if (mExpositor.favorite) {
                    mExpositor.favorite = false;
                    RemoveFavorito(api, mExpositor);
                    // The one-argument setColorFilter applies PorterDuff.Mode.SRC_ATOP, unlike the
                    // SRC_IN used for the initial tint.
                    img_favorite.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray7373));
                } else {
                    mExpositor.favorite = true;
                    AddFavorito(api, mExpositor);
                    img_favorite.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                }

            }
        });

        bt_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ExpositorActivity.this, ProdutosActivity.class);
                // ProdutosActivity receives the Expositor's Id under the "partner_id" key.
                it.putExtra("partner_id", mExpositor.Id);
                startActivity(it);
            }
        });

        hideLabels();
    }

    /**
     * When texto is non-empty, sets the text and switches its color to gray6666. When texto is
     * null or empty, both the placeholder text and the color from the layout stay.
     */
    private void setTexto(TextView textView, String texto) {
        if (texto != null && !texto.isEmpty()) {
            textView.setText(texto);
            textView.setTextColor(ContextCompat.getColor(this, R.color.gray6666));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button acts as back. The call still falls through to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fire-and-forget: both callbacks are empty, so neither success nor failure changes the UI or
     * mExpositor.favorite.
     */
    private void RemoveFavorito(Expositor_API api, Expositor expositor) {
        api.RemoveFavorite(mEndPoint, ServiceGenerator.getHeaders(this), expositor.Id).enqueue(new Callback<List<Expositor>>() {
            @Override
            public void onResponse(Call<List<Expositor>> call, Response<List<Expositor>> response) {
            }

            @Override
            public void onFailure(Call<List<Expositor>> call, Throwable t) {
            }
        });
    }

    private void AddFavorito(Expositor_API api, Expositor expositor) {
        api.AddFavorite(mEndPoint, ServiceGenerator.getHeaders(this), expositor.Id).enqueue(new Callback<List<Expositor>>() {
            @Override
            public void onResponse(Call<List<Expositor>> call, Response<List<Expositor>> response) {
            }

            @Override
            public void onFailure(Call<List<Expositor>> call, Throwable t) {
            }
        });
    }
}
