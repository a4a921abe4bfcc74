// Stand-in for Flexbox's AlignItems values: where an item sits across its row's height.
package com.google.android.flexbox;

public final class AlignItems {

    public static final int FLEX_START = 0;
    public static final int CENTER = 1;

    private AlignItems() {
    }
}
