package com.google.android.flexbox;

/** Stand-in for flexbox-layout's FlexDirection (com.google.android.flexbox), not served for the support library: the one direction used. */
public final class FlexDirection {
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
