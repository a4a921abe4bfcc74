// Stand-in for ExoPlayer's SimpleExoPlayer: a player that decodes nothing; it keeps its media, position and play state for the PlayerView placeholder.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private Runnable onChange;

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        changed();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        changed();
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        changed();
    }

    /** Stops playing and lets go of the media. */
    public void stop() {
        mediaSource = null;
        playWhenReady = false;
        changed();
    }

    /** Stops playing and frees the player, which is not used again. */
    public void release() {
        stop();
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** Set by the PlayerView showing this player, to redraw on every change. */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }
}
