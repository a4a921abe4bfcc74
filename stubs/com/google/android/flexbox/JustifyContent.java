// Stand-in for Flexbox's JustifyContent values: where a row's items sit along the row.
package com.google.android.flexbox;

public final class JustifyContent {

    public static final int FLEX_START = 0;
    public static final int CENTER = 1;

    private JustifyContent() {
    }
}
