// Stand-in for ExoPlayer's PlayerView: shows a plain dark placeholder naming the player's video and whether it plays.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) this.player.setOnChange(null);
        this.player = player;
        if (player != null) {
            player.setOnChange(new Runnable() {
                @Override
                public void run() {
                    postInvalidate();
                }
            });
        }
        invalidate();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text;
        if (player == null || player.getMediaSource() == null || player.getMediaSource().getUri() == null) {
            text = "Sem vídeo";
        } else {
            String name = player.getMediaSource().getUri().getLastPathSegment();
            // Unlike ExoPlayer's view, which shows video frames and playback controls, this draws
            // only a play or pause mark and the file name.
            text = (player.getPlayWhenReady() ? "\u25B6 " : "\u275A\u275A ") + (name != null ? name : "Vídeo");
        }
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
    }
}
