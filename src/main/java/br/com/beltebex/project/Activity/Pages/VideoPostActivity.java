/*
 * Shows one post full screen: its photo in a zoomable PhotoView, its video streamed by ExoPlayer,
 * and its caption, author, time and like and comment counts, or else just an image from a URL with
 * the bottom panel hidden. Callers start it through the two launch methods, which put either a
 * Publicacao or a URL into the intent, and onCreate picks the mode by which key it finds. In post
 * mode, like() flips the like state on the shared Publicacao and sends it to the server, and
 * onBackPressed hands the post id and like flag back as the result. The player is built in
 * onCreate, paused in onPause, resumed in onResume and released through finishPlayer. Sharing
 * loads the photo with Picasso, saves it to the MediaStore and opens a chooser, and onResume and
 * onDestroy then try to delete the saved file.
 */
package br.com.beltebex.project.Activity.Pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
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
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPostActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key for a plain image URL; the URL launch also uses this string as the shared-element
     * name, and onCreate sets the matching literal as the view's transition name, so the two must
     * stay equal.
     */
    public final static String EXTRA_IMAGE = "DetailActivity:image";
    /**
     * Intent key for a serialized Publicacao; it doubles as the shared-element name in the post
     * launch and must match the literal transition name set in onCreate.
     */
    public final static String EXTRA_IMAGE_POST = "DetailActivity:imagePost";

    /**
     * Set only in post mode, so it stays null in URL mode; like() changes its Curtiu and Curtidas
     * fields and onBackPressed reads them back to build the result.
     */
    private Publicacao mPostagem;

    private PhotoView mImageView;
    private PlayerView mVideoView;
    private TextView mProfile;
    private TextView mCurtidas;
    private TextView mComentarios;
    private TextView mDescricao;
    private TextView mTime;

    private LinearLayout bt_comentar;
    private LinearLayout bt_compartilhar;
    private LinearLayout bt_like;
    private LinearLayout mBottomView;
    private LinearLayout mLine_curtidas;

    private ImageView bt_close_img;
    private ImageView mLike;

    private LinearLayout progressbar;

    /**
     * Content URI of the last photo saved for sharing; onResume and onDestroy check it to remove
     * the saved file.
     */
    private Uri shareUri = null;
    /**
     * Picasso holds its Target only weakly, so the share target is kept here while the photo loads.
     */
    private Target shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mImageView = findViewById(R.id.img_publicacao);
        mVideoView = findViewById(R.id.video_publicacao);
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
        progressbar.setVisibility(View.GONE);

        // Caps pinch zoom at twice the fitted size.
        mImageView.setMaximumScale(2);

        bt_close_img.setOnClickListener(this);
        bt_like.setOnClickListener(this);
        bt_comentar.setOnClickListener(this);
        bt_compartilhar.setOnClickListener(this);


        String url = "";

        Bundle extras = getIntent().getExtras();
        // The post key is checked first, so if an intent carries both keys, post mode wins.
        if (extras != null && extras.containsKey(EXTRA_IMAGE_POST)) {

            mPostagem = (Publicacao) getIntent().getSerializableExtra(EXTRA_IMAGE_POST);

            // The player reads mPostagem.Video, so it can only be built after mPostagem is
            // assigned.
            initializePlayer();

            mDescricao.setText(mPostagem.Mensagem);

            mProfile.setText(mPostagem.Usuario.Nome);
            mTime.setText(mPostagem.Data);

            // Appending "" turns the int counts into text; setText with a bare int would treat it
            // as a string resource id.
            mCurtidas.setText(mPostagem.Curtidas + "");
            mComentarios.setText(mPostagem.Comentarios + "");

            url = mPostagem.Photo;

            if (mPostagem.Mensagem.equals("")) mDescricao.setVisibility(View.GONE);
            // The counts row is hidden when there is nothing to show; like() shows it again or
            // re-hides it as the like count changes.
            if (mPostagem.Curtidas == 0 && mPostagem.Comentarios == 0) mLine_curtidas.setVisibility(View.GONE);
            // A post already liked opens with the filled thumb tinted opaque white, the same look
            // like() applies when liking.
            if (mPostagem.Curtiu){
                mLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_black_18dp));
                mLike.setColorFilter(Color.argb(255,255,255,255));
            }

            bt_compartilhar.setVisibility(View.VISIBLE);

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap on the photo toggles the close button and bottom panel together;
                    // mShowDescription starts true, so the first tap hides them.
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

            // Set the string value as the transition name for the view.
            ViewCompat.setTransitionName(mImageView, "DetailActivity:imagePost");


        } else if (extras != null && extras.containsKey(EXTRA_IMAGE)) {

            // use the shared transition name for this view
            url = getIntent().getStringExtra(EXTRA_IMAGE);
            // No player is built in this branch, so mPlayer stays null and the null checks in
            // onPause, onResume and finishPlayer skip it.
            mBottomView.setVisibility(View.GONE);
            ViewCompat.setTransitionName(mImageView, "DetailActivity:image");

        } else {
            // finish() only schedules the close; onCreate still runs on to the image load below.
            finish();
        }

        // Both modes show the still image through the same PhotoView, which is also the
        // shared-element target of the enter transition.
        ImageUtils.LoadImageByUrl(this, url, mImageView);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up button goes through onBackPressed so the result is set and the player
            // released, just as with the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean mShowDescription = true;

    /**
     * Starts with request code 999 so the caller receives the post id and like flag in
     * onActivityResult when the user leaves.
     */
    public static void launch(Activity activity, View transitionView, Publicacao post) {

        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                transitionView, EXTRA_IMAGE_POST);

        Intent intent = new Intent(activity, VideoPostActivity.class);
        intent.putExtra(EXTRA_IMAGE_POST, post);
        ActivityCompat.startActivityForResult(activity,
                intent, 999, activityOptions.toBundle());
    }

    /**
     * URL mode expects no result, so this starts the activity without a request code.
     */
    public static void launch(Activity activity, View transitionView, String url) {

        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                transitionView, EXTRA_IMAGE);

        Intent intent = new Intent(activity, VideoPostActivity.class);
        intent.putExtra(EXTRA_IMAGE, url);
        ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_video_post;
    }

    SimpleExoPlayer mPlayer = null;

    private void initializePlayer() {

        // Player with default renderers, track selection and buffering; play-when-ready plus a
        // seek to window 0 at 0 ms makes playback start from the beginning as soon as enough is
        // buffered.
        mPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                new DefaultTrackSelector(), new DefaultLoadControl());

        mVideoView.setPlayer(mPlayer);

        mPlayer.setPlayWhenReady(true);
        mPlayer.seekTo(0, 0);

        MediaSource mediaSource = buildMediaSource(Uri.parse(mPostagem.Video));
        // prepare resets the position but keeps the player state, so the settings above still
        // apply.
        mPlayer.prepare(mediaSource, true, false);
    }

    /**
     * The null check and reset make a second call do nothing, which matters because both
     * onBackPressed and onDestroy call it.
     */
    private void finishPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Plays the video as a progressive HTTP download with an extractor-based source; the
        // string is the user agent sent with each request.
        return new ExtractorMediaSource.Factory(
                new DefaultHttpDataSourceFactory("exoplayer-codelab")).
                createMediaSource(uri);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_close_img:
                onBackPressed();
                break;
            case R.id.bt_like:
                like();
                break;

            case R.id.bt_comentar:
                Intent intent = new Intent(getApplicationContext(), PostagemActivity.class);
                intent.putExtra("publicacao", mPostagem);
                startActivity(intent);
                break;

            case R.id.bt_compartilhar:
                // The progress bar shown here stays up until onBitmapFailed or until onResume runs
                // after the chooser closes.
                progressbar.setVisibility(View.VISIBLE);
                Share();
                break;
        }
    }

    /**
     * Toggles the like optimistically: the flag, count, icon and counts row change before the
     * request is sent, and the empty callbacks leave that local state as it is whatever the server
     * answers.
     */
    private void like() {
        Publicacao_API like_API = ServiceGenerator.retrofit(Curtida.class).create(Publicacao_API.class);

        if (!mPostagem.Curtiu) {

            final Curtida curtida = new Curtida();
            curtida.PostId = mPostagem.Id;

            mPostagem.Curtiu = true;
            // Liking, for example, a post with 4 likes shows 5 at once and makes the counts row
            // visible even if it was hidden.
            mPostagem.Curtidas++;

            mLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_black_18dp));
            mLike.setColorFilter(Color.argb(255,255,255,255));
            mLine_curtidas.setVisibility(View.VISIBLE);

            mCurtidas.setText(mPostagem.Curtidas + "");
            mComentarios.setText(mPostagem.Comentarios + "");

            Call<Curtida> call = like_API.LikePost(ServiceGenerator.getHeaders(getApplicationContext()), curtida);
            call.enqueue(new Callback<Curtida>() {
                @Override
                public void onResponse(Call<Curtida> call, Response<Curtida> response) {
                }

                @Override
                public void onFailure(Call<Curtida> call, Throwable t) {
                }
            });

        } else {

            mPostagem.Curtiu = false;
            // Unliking, for example, a post with 1 like and 0 comments shows 0 and, through the
            // check below, hides the counts row again.
            mPostagem.Curtidas--;

            mLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_vazado));

            mCurtidas.setText(mPostagem.Curtidas + "");
            mComentarios.setText(mPostagem.Comentarios + "");

            if (mPostagem.Curtidas == 0 && mPostagem.Comentarios == 0) mLine_curtidas.setVisibility(View.GONE);

            // The unlike call sends only the post id, while the like call sends a Curtida body
            // built from it.
            Call<Void> call = like_API.DeslikePost(ServiceGenerator.getHeaders(getApplicationContext()), mPostagem.Id);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Only post mode sets a result; result code 999 with the id and like flag lets the caller
        // update its own copy of the post.
        if (mPostagem != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("id", mPostagem.Id);
            bundle.putBoolean("like", mPostagem.Curtiu);
            intent.putExtras(bundle);

            setResult(999, intent);
        }

        // The player is released before finish so audio stops at once rather than when onDestroy
        // runs.
        finishPlayer();
        finish();
    }

    private void Share(){
        // The shared content is the post photo, not the video; if the bitmap fails to load,
        // nothing is shared and the progress bar is hidden.
        Picasso.with(this.getApplicationContext()).load(mPostagem.Photo).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_TEXT, "#FOCOnline2021");
                // getLocalUri saves the bitmap to the MediaStore before the chooser opens, so the
                // chosen app receives a stored image URI.
                intent.putExtra(Intent.EXTRA_STREAM, getLocalUri(bitmap));
                intent.putExtra(Intent.EXTRA_SUBJECT, "#FOCOnline2021");
                // Request code 44 is not handled here; when the chooser closes, onResume hides the
                // progress bar and tries to delete the saved file.
                startActivityForResult(Intent.createChooser(intent, "Compartilhar Imagem"), 44);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        });
    }
    private Uri getLocalUri(Bitmap bitmap){
        // insertImage stores the bitmap in the device's shared image collection and returns its
        // URI as a string, which is kept in shareUri for the later cleanup.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "yazo", "Image of yazo app");
        shareUri = Uri.parse(path);
        return shareUri;

    }

    @Override
    protected void onDestroy() {
        if (shareUri!= null){
            // Builds a File from the path part of the saved URI and deletes it only if that path
            // exists.
            File fdelete = new File(shareUri.getPath());
            if (fdelete.exists()){
                fdelete.delete();
            }
        }
        // The progress bar is hidden and the player stopped and released before super.onDestroy
        // so nothing keeps running once the activity is gone.
        progressbar.setVisibility(View.GONE);
        finishPlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (shareUri!= null){
            // The same cleanup runs on every resume, including the first; shareUri is never
            // cleared, so later resumes repeat the check.
            File fdelete = new File(shareUri.getPath());
            if (fdelete.exists()){
                fdelete.delete();
            }
        }

        progressbar.setVisibility(View.GONE);
        // Playback paused in onPause goes on when the screen comes back.
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mPlayer != null) {
            // Playback is only paused, not released, so onResume can continue from the same
            // position.
            mPlayer.setPlayWhenReady(false);
        }
        super.onPause();
    }
}
