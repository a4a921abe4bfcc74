// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory: names the user agent media would be fetched with; the stand-in player fetches nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }
}
