/*
 * Shows one image full screen with pinch zoom, in one of two modes chosen by the launching intent.
 * In post mode it shows a full post with description, author, time, like and comment counts and
 * like, comment and share buttons; in image mode it shows a bare image URL with the bottom bar
 * hidden. The two static launch methods build the intent and a shared-element transition keyed to
 * the same extra name that onCreate reads back. Likes change on screen at once and are sent to the
 * server without waiting, and going back returns the post id and like state so the caller can
 * update its copy. Sharing first checks storage read permission, then downloads the image with
 * Picasso, writes it to a file and offers it through a chooser.
 */
package br.com.beltebex.project.Activity.Pages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.API.Publicacao_API;
import br.com.beltebex.project.Classes.Publicacao;
import br.com.beltebex.project.POJO.Curtida;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImagePostActivity extends BaseActivity implements View.OnClickListener {

    // View name of the header image. Used for activity scene transitions
    public static final String EXTRA_IMAGE = "DetailActivity:image";
    /**
     * Extra holding a serialized Publicacao; its presence selects post mode, and it is also that
     * mode's transition name.
     */
    public static final String EXTRA_IMAGE_POST = "DetailActivity:imagePost";

    /**
     * Set only in post mode and null when opened with a plain URL; onBackPressed relies on that
     * null to skip setting a result.
     */
    private Publicacao mPostagem;
    private PhotoView mImageView;
    private TextView mProfile, mCurtidas, mComentarios, mTime;
    private TextView mDescricao;
    private ImageView mLike, bt_close_img;
    private LinearLayout bt_like, bt_comentar, bt_compartilhar;
    private LinearLayout mBottomView, mLine_curtidas, progressbar;

    /**
     * Set only by getLocalUri; onResume and onDestroy delete the file at its path when it is
     * non-null.
     */
    private Uri shareUri = null;
    /**
     * Picasso holds its Target only weakly, so the share target is kept here while the image loads.
     */
    private Target shareTarget;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_image_post;
    }

    /**
     * Whether the close button and bottom bar are showing; flipped on each tap of the image.
     */
    private boolean mShowDescription = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageView = findViewById(R.id.img_publicacao);
        mDescricao = findViewById(R.id.tv_descricao);
        mBottomView = findViewById(R.id.view_bottom);
        bt_close_img = findViewById(R.id.bt_close_img);

        mProfile = findViewById(R.id.tv_profile);
        mCurtidas = findViewById(R.id.tv_curtidas);
        mComentarios = findViewById(R.id.tv_comentarios);
        mTime = findViewById(R.id.tv_time);
        mLine_curtidas = findViewById(R.id.line_curtidas);
        mLike = findViewById(R.id.img_like);
        bt_like = findViewById(R.id.bt_like);
        bt_comentar = findViewById(R.id.bt_comentar);
        bt_compartilhar = findViewById(R.id.bt_compartilhar);
        progressbar = findViewById(R.id.progress_bar);

        // The spinner is shown only while a share is being prepared.
        progressbar.setVisibility(View.GONE);

        // Caps PhotoView zoom at twice the fitted size.
        mImageView.setMaximumScale(2.0f);

        bt_close_img.setOnClickListener(this);
        bt_like.setOnClickListener(this);
        bt_comentar.setOnClickListener(this);
        bt_compartilhar.setOnClickListener(this);

        Bundle extras;
        String mImageUrl = "";

        // The post extra is checked first, so if both extras are present, post mode wins.
        if((extras = getIntent().getExtras()) != null && extras.containsKey(EXTRA_IMAGE_POST)) {

            mPostagem = (Publicacao) getIntent().getSerializableExtra(EXTRA_IMAGE_POST);
            mDescricao.setText(mPostagem.Mensagem);
            mProfile.setText(mPostagem.Usuario.Nome);
            mTime.setText(mPostagem.Data);
            // The counts are ints; concatenating with an empty string turns them into text, e.g. 3
            // becomes "3".
            mCurtidas.setText(""+mPostagem.Curtidas);
            mComentarios.setText(""+mPostagem.Comentarios);
            mImageUrl = mPostagem.Photo;

            if(mPostagem.Mensagem.equals("")) {
                mDescricao.setVisibility(View.GONE);
            }

            // The likes and comments line appears only when at least one count is non-zero, e.g. 0
            // likes and 2 comments keeps it visible.
            if(mPostagem.Curtidas == 0 && mPostagem.Comentarios == 0) {
                mLine_curtidas.setVisibility(View.GONE);
            }

            // The filled white thumb marks a post that the current user already liked.
            if(mPostagem.Curtiu) {
                mLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_black_18dp));
                mLike.setColorFilter(Color.argb(255, 255, 255, 255));
            }

            bt_compartilhar.setVisibility(View.VISIBLE);

            // Set a tap listener on the image view. When tapped, this will hide the
            // top and bottom views
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mShowDescription) {
                        bt_close_img.setVisibility(View.GONE);
                        mBottomView.setVisibility(View.GONE);
                    } else {
                        bt_close_img.setVisibility(View.VISIBLE);
                        mBottomView.setVisibility(View.VISIBLE);
                    }

                    mShowDescription = !mShowDescription;
                }
            });

            // Must match the name passed by launch with a Publicacao, or the shared-element
            // animation has no view to connect to.
            ViewCompat.setTransitionName(mImageView, EXTRA_IMAGE_POST);

        } else if((extras = getIntent().getExtras()) != null && extras.containsKey(EXTRA_IMAGE)) {
            mImageUrl = getIntent().getStringExtra(EXTRA_IMAGE);

            mBottomView.setVisibility(View.GONE);
            ViewCompat.setTransitionName(mImageView, EXTRA_IMAGE);
        } else {
            finish();
        }

        // Both modes end here, with mImageUrl holding either the post photo or the plain URL.
        ImageUtils.LoadImageByUrl(this, mImageUrl, mImageView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts post mode for a result with request code 999; the result carries back the like state
     * set in onBackPressed.
     */
    public static void launch(Activity context, View transitionView, Publicacao post) {

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context,
                transitionView,
                EXTRA_IMAGE_POST);

        Intent intent = new Intent(context, ImagePostActivity.class);
        intent.putExtra(EXTRA_IMAGE_POST, post);
        ActivityCompat.startActivityForResult(context, intent,999,  options.toBundle());
    }

    /**
     * Starts image-only mode without asking for a result.
     */
    public static void launch(Activity context, View transitionView, String imageUrl) {

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context,
                transitionView,
                EXTRA_IMAGE);

        Intent intent = new Intent(context, ImagePostActivity.class);
        intent.putExtra(EXTRA_IMAGE, imageUrl);
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    @Override
    public void onClick(View view) {
        switch( view.getId() ) {
            case R.id.bt_like:
                like();
                break;
            case R.id.bt_close_img:
                onBackPressed();
                break;
            case R.id.bt_comentar:
                // Opens the post screen with the same Publicacao under the key "publicacao".
                Intent i = new Intent(getApplicationContext(), PostagemActivity.class);
                i.putExtra("publicacao", mPostagem);
                startActivity(i);
                break;
            case R.id.bt_compartilhar:

                // The spinner stays up until the image fails to load or onResume hides it after
                // returning from the chooser.
                progressbar.setVisibility(View.VISIBLE);
                Share();

                break;
        }
    }

    /**
     * Toggles the like optimistically: the local flag, count, icon and counts line change first,
     * then the request is queued. Its response and failure callbacks do nothing, so the screen
     * keeps the new state whatever the server answers.
     */
    private void like() {

        Publicacao_API api = ServiceGenerator.retrofit(Curtida.class).create(Publicacao_API.class);

        if(!mPostagem.Curtiu)
        {
            Curtida curtida = new Curtida();
            curtida.PostId  = mPostagem.Id;
            mPostagem.Curtiu = true;
            // E.g. 0 likes and 0 comments becomes 1 like, and the counts line hidden at start is
            // shown again below.
            mPostagem.Curtidas++;

            // Posta a curtida do usuário
            mLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_black_18dp));
            mLike.setColorFilter(Color.argb(255, 255, 255, 255));
            mLine_curtidas.setVisibility(View.VISIBLE);
            mCurtidas.setText(""+mPostagem.Curtidas);
            mComentarios.setText(""+mPostagem.Comentarios);

            api.LikePost(ServiceGenerator.getHeaders(getApplicationContext()), curtida).enqueue(new Callback<Curtida>() {
                @Override
                public void onResponse(Call<Curtida> call, Response<Curtida> response) {

                }

                @Override
                public void onFailure(Call<Curtida> call, Throwable t) {
                }
            });

        } else {
            mPostagem.Curtiu = false;
            mPostagem.Curtidas--;

            mLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_vazado));
            mCurtidas.setText(""+mPostagem.Curtidas);
            mComentarios.setText(""+mPostagem.Comentarios);
            // Undoing the only like on a post with no comments brings both counts to 0 and hides
            // the line again.
            if(mPostagem.Curtidas == 0 && mPostagem.Comentarios == 0) {
                mLine_curtidas.setVisibility(View.GONE);
            }

            // Remove a curtida do usuário
            api.DeslikePost(ServiceGenerator.getHeaders(getApplicationContext()), mPostagem.Id).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });
        }
    }

    /**
     * In post mode, returns the post id and final like state with result code 999; in image mode,
     * no result is set. Calls finish directly instead of the default back handling.
     */
    @Override
    public void onBackPressed() {

        if(mPostagem != null) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putInt("id", mPostagem.Id);
            mBundle.putBoolean("like", mPostagem.Curtiu);
            intent.putExtras(mBundle);
            setResult(999, intent);
        }

        super.finish();
    }

    /**
     * When permission is missing, the system request starts and nothing is shared on this tap.
     */
    private void Share() {
        if (checkPermission()) {
            shareImage(mPostagem.Photo, mPostagem);
        }
    }

    /**
     * Downloads the image, writes it to a file and shares it through the app's FileProvider, using
     * the authority package name + ".provider". On a load failure nothing is shared and the spinner
     * is hidden.
     */
    public void shareImage(String mImageUrl, final Publicacao post) {
        Picasso.with(getApplicationContext())
                .load(mImageUrl)
                .into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
                        //Guardar file
                        File file = ImageUtils.bitmapToFile(getApplicationContext(), bitmap);
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getApplicationContext().getPackageName() + ".provider", file);

                        //Compartilhar texto e imagem
                        Intent shareImage = new Intent(Intent.ACTION_SEND);
                        shareImage.setType("text/plain");
                        shareImage.putExtra(Intent.EXTRA_TEXT, post.Mensagem);
                        shareImage.setType("image/*");
                        shareImage.putExtra(Intent.EXTRA_STREAM, uri);
                        // Lets the receiving app read the content URI without holding storage
                        // permission itself.
                        shareImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(shareImage, "Share Image"));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        progressbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * Returns true if read permission is already granted; otherwise it starts the system request
     * with code 16 and returns false.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 16);
            return false;
        }
    }

    /**
     * Inserts the bitmap into MediaStore and keeps the returned URI in shareUri so the lifecycle
     * methods can delete it.
     */
    private Uri getLocalUri(Bitmap bmp) {
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "yazo" , "Image of yazo app");
        shareUri = Uri.parse(path);
        return shareUri;
    }

    @Override
    protected void onDestroy() {

        // Removes the file behind shareUri, if any, as the screen is destroyed.
        if(shareUri != null) {
            File fdelete = new File(shareUri.getPath());
            if (fdelete.exists()) {
                fdelete.delete();
            }
        }
        progressbar.setVisibility(View.GONE);

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Also runs when returning from the share chooser, so the spinner is hidden and any stored
        // file is removed there.
        if(shareUri != null) {
            File fdelete = new File(shareUri.getPath());
            if (fdelete.exists()) {
                fdelete.delete();
            }
        }
        progressbar.setVisibility(View.GONE);

        super.onResume();
    }
}
