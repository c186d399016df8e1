package com.google.android.flexbox;

/** Stand-in for flexbox-layout's FlexWrap (com.google.android.flexbox), not served for the support library. */
public final class FlexWrap {
    public static final int NOWRAP = 0;
    /**
     * No WRAP_REVERSE here, unlike the library.
     */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
