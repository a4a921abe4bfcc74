/*
 * Shows the detail page of one product, taking it either from the "produto" serializable extra or,
 * failing that, by fetching the id in the "produtoId" extra; with neither, or when the fetch
 * fails, the activity closes. Once mProduto is set, the same four fill steps run in order: tag
 * pills, social buttons, text content and the image grid. The progress bar shown in onCreate is
 * hidden only by setContent, so it stays up until a product is in hand. The heart icon flips the
 * product's favorite flag locally and sends a matching add or remove request whose reply is
 * ignored.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.API.Expositor_API;
import br.com.beltebex.project.API.Produto_API;
import br.com.beltebex.project.Adapter.ProdutoAdapter;
import br.com.beltebex.project.Classes.Expositor;
import br.com.beltebex.project.Classes.Produto;
import br.com.beltebex.project.Classes.Tag;
import br.com.beltebex.project.POJO.Images;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProdutoActivity extends BaseActivity {

    private String mEndPoint = "users/patrocinadores_1.json";
    private ImageView img_produto_1;
    private ImageView img_produto_2;
    private ImageView img_produto_3;
    private TextView tv_nome;
    private TextView tv_short_desc;
    private ImageView img_logo;
    private TextView tv_email;
    private TextView tv_site;
    private TextView tv_telefone;
    private FlexboxLayout flexbox_tags;
    private FlexboxLayout flexbox_produtos;
    private TextView tv_descricao;
    private ImageView bt_facebook;
    private ImageView bt_instagram;
    private ImageView bt_linkedin;
    private ImageView bt_twitter;
    private ImageView img_favorite;
    /**
     * Product being shown; every fill method reads it without a null check, so it must be assigned
     * before any of them runs, and the heart listener mutates its favorite flag.
     */
    private Produto mProduto;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_produto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays visible until setContent hides it, covering the network wait on the "produtoId"
        // path.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        img_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_nome = (TextView) findViewById(R.id.tv_title);
        tv_short_desc = (TextView) findViewById(R.id.tv_sub_title);
        tv_telefone = (TextView) findViewById(R.id.tv_telefone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_descricao = (TextView) findViewById(R.id.tv_descricao);
        flexbox_tags = (FlexboxLayout) findViewById(R.id.flexbox_tags);
        flexbox_produtos = (FlexboxLayout) findViewById(R.id.flexbox_produtos);
        img_produto_1 = (ImageView) findViewById(R.id.img_produto_1);
        img_produto_2 = (ImageView) findViewById(R.id.img_produto_2);
        img_produto_3 = (ImageView) findViewById(R.id.img_produto_3);
        bt_facebook = (ImageView) findViewById(R.id.bt_facebook);
        bt_instagram = (ImageView) findViewById(R.id.bt_instagram);
        bt_linkedin = (ImageView) findViewById(R.id.bt_linkedin);
        bt_twitter = (ImageView) findViewById(R.id.bt_twitter);
        img_favorite = (ImageView) findViewById(R.id.img_favorite);



        // A full product, as sent by the list screen, is used as is and needs no request.
        if(getIntent().getSerializableExtra("produto") != null){
            mProduto = (Produto) getIntent().getSerializableExtra("produto");

            inflateTags();
            setMidiasSociais();
            setContent();
            inflateImages();
        }
        else if(getIntent().getIntExtra("produtoId",0) != 0){
            int produtoId = getIntent().getIntExtra("produtoId",0);
            // A value of 0 is treated as absent and never requested.
            retrofit2.Call<Produto> call = ServiceGenerator.retrofit().create(Produto_API.class).
                    GetProduto(ServiceGenerator.getHeaders(this), produtoId);
            // Retrofit on Android runs these callbacks on the main thread, so the fill methods can
            // touch views directly.
            call.enqueue(new retrofit2.Callback<Produto>() {
                @Override
                public void onResponse(Call<Produto> call, Response<Produto> response) {
                    if(response.isSuccessful()){
                        mProduto = response.body();
                        inflateTags();
                        setMidiasSociais();
                        setContent();
                        inflateImages();
                    }
                    else{
                        // A non-successful reply closes the page rather than leaving it blank
                        // under the progress bar.
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<Produto> call, Throwable t) {
                    finish();
                }
            });
        }
        else {
            // Neither extra present: nothing to show.
            finish();
        }
    }

    /**
     * Adds one pill per tag to flexbox_tags; a null tag list adds nothing, and all pills share the
     * same params object.
     */
    private void inflateTags() {
        if(mProduto.tags == null){
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // setMargins takes raw pixels, so these gaps are 4 px on every density.
        layoutParams.setMargins(4, 4, 4, 0);
        for(final Tag tag: mProduto.tags){
            // Inflated without a parent, so the XML root's layout params are not applied; the
            // shared params set below stand in for them.
            TextView view = (TextView) inflater.inflate(R.layout.tag_textview, null);
            // Tinted as in the product list.
            ProdutoAdapter.tintTag(view, tag.hexColor);
            view.setText(tag.name);
            view.setLayoutParams(layoutParams);
            flexbox_tags.addView(view);
        }
    }

    /**
     * Fills flexbox_produtos with square thumbnails sized so three fit across the screen width; a
     * null or empty image list leaves it untouched.
     */
    private void inflateImages() {
        if(mProduto.imagens == null || mProduto.imagens.isEmpty()){
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.setMargins(4, 4, 4, 4);
        Display d=getWindowManager().getDefaultDisplay();
        Point sizeScreen = new Point();
        d.getSize(sizeScreen);

        // Converting margin in dips to pixels
        final int marginInDp = 31 + 11;
        final float ratio = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: at density 2.0 this is (int)(42 * 2.0
        // + 0.5) = 84 px.
        final int marginInPixels = (int) (marginInDp * ratio + 0.5f);

        // Example: a 1080 px wide screen with 84 px of margin gives (1080 - 84) / 3 = 332 px per
        // thumbnail.
        layoutParams.width = (sizeScreen.x - marginInPixels) / 3;
        // Equal height makes each tile square.
        layoutParams.height = layoutParams.width;

        for(final Images image: mProduto.imagens){
            final ImageView img_images = (ImageView) inflater.inflate(R.layout.item_image, null);
            // The same placeholder covers both loading and a failed load, so a broken URL shows
            // the default picture.
            Picasso.with(this).load(image.Url)
                    .placeholder(R.drawable.nopicture)
                    .error( R.drawable.nopicture)
                    .into(img_images);
            img_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands over the tapped view along with the URL so the image screen can open
                    // from that thumbnail.
                    ImagePostActivity.launch(ProdutoActivity.this, img_images, image.Url);
                }
            });
            img_images.setLayoutParams(layoutParams);
            flexbox_produtos.addView(img_images);
        }
    }

    /**
     * Shows each of the four social buttons only when the exhibitor has a non-empty value for it;
     * otherwise the button keeps its layout visibility and gets no listener.
     */
    private void setMidiasSociais() {

        final Expositor expositor = mProduto.expositor;

        if(expositor.Facebook != null && !expositor.Facebook.isEmpty()) {
            bt_facebook.setVisibility(View.VISIBLE);
            bt_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored value goes through ServiceGenerator.getUrl before parsing, and
                    // ACTION_VIEW lets the system pick an app that can open the resulting URI.
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(expositor.Facebook)));
                    startActivity(browse);
                }
            });
        }
        if(expositor.Twitter != null && !expositor.Twitter.isEmpty()) {
            bt_twitter.setVisibility(View.VISIBLE);
            bt_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(expositor.Twitter)));
                    startActivity(browse);
                }
            });
        }
        if(expositor.Linkedin != null && !expositor.Linkedin.isEmpty()) {
            bt_linkedin.setVisibility(View.VISIBLE);
            bt_linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(expositor.Linkedin)));
                    startActivity(browse);
                }
            });
        }
        if(expositor.Instagram != null && !expositor.Instagram.isEmpty()) {
            bt_instagram.setVisibility(View.VISIBLE);
            bt_instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(expositor.Instagram)));
                    startActivity(browse);
                }
            });
        }
    }

    /**
     * Fills title, logo and text fields from the product and its exhibitor, hides the progress bar
     * and wires the favorite toggle.
     */
    private void setContent() {
        Expositor expositor = mProduto.expositor;
        setTitle(mProduto.Nome);
        ImageUtils.LoadImageByUrl(this, mProduto.MainImage, img_logo);
        tv_nome.setText(mProduto.Nome);
        // This screen never shows a subtitle.
        tv_short_desc.setVisibility(View.GONE);

        // setTexto skips null or empty values, so those views keep whatever text and color the
        // layout gives them.
        setTexto(tv_telefone, expositor.Telefone);
        setTexto(tv_email, expositor.Email);
        setTexto(tv_site, expositor.Site);
        setTexto(tv_descricao, mProduto.Descricao);

        findViewById(R.id.progress_bar).setVisibility(View.GONE);

        // Initial tint mirrors the stored flag: red when favorited, gray otherwise.
        if(mProduto.favorite){
            img_favorite.setColorFilter(ContextCompat.getColor(this, R.color.red_favorite), PorterDuff.Mode.SRC_IN);
        }
        else{
            img_favorite.setColorFilter(ContextCompat.getColor(this, R.color.gray7373), PorterDuff.Mode.SRC_IN);
        }

        img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Produto_API client = ServiceGenerator.retrofit().create(Produto_API.class);
                // The flag is flipped and the icon recolored right away, before the request
                // finishes; the reply is not read.
                if(mProduto.favorite){
                    mProduto.favorite = false;
                    RemoveFavorito(client, mProduto);
                    img_favorite.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray7373));
                }
                else {
                    mProduto.favorite = true;
                    AddFavorito(client, mProduto);
                    img_favorite.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                }
            }
        });
    }

    /**
     * Sets the text and switches it to the filled-in gray only when texto is non-null and
     * non-empty; otherwise the view is left as it is.
     */
    private void setTexto(TextView viewById, String texto) {
        if(texto != null && !texto.isEmpty()) {
            viewById.setText(texto);
            viewById.setTextColor(ContextCompat.getColor(this, R.color.gray6666));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the remove request for item.Id; both callbacks are empty, so neither success nor
     * failure changes anything on screen.
     */
    private void RemoveFavorito(Produto_API client, Produto item) {
        retrofit2.Call<List<Produto>> call = client.RemoveFavorite(ServiceGenerator.getHeaders(ProdutoActivity.this), item.Id);
        call.enqueue(new retrofit2.Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {
            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the add request for item.Id; as with removal, the outcome is not used.
     */
    private void AddFavorito(Produto_API client, Produto item) {
        retrofit2.Call<List<Produto>> call = client.AddFavorite(ServiceGenerator.getHeaders(ProdutoActivity.this), item.Id);
        call.enqueue(new retrofit2.Callback<List<Produto>>() {
            @Override
            public void onResponse(Call<List<Produto>> call, Response<List<Produto>> response) {
            }

            @Override
            public void onFailure(Call<List<Produto>> call, Throwable t) {

            }
        });
    }
}
