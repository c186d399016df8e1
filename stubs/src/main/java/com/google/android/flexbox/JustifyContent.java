package com.google.android.flexbox;

/** Stand-in for flexbox-layout's JustifyContent (com.google.android.flexbox), not served for the support library: the one value used. */
public final class JustifyContent {
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
