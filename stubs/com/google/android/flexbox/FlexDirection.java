// Stand-in for Flexbox's FlexDirection values: the stand-in lays items out in rows only.
package com.google.android.flexbox;

public final class FlexDirection {

    public static final int ROW = 0;

    private FlexDirection() {
    }
}
