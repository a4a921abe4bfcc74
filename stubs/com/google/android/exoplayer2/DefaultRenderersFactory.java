// Stand-in for ExoPlayer's DefaultRenderersFactory: the stand-in player renders nothing, so this only names the context.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
