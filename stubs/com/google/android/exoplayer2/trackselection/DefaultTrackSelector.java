// Stand-in for ExoPlayer's DefaultTrackSelector: the stand-in player has no tracks to choose, so it has no settings.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
