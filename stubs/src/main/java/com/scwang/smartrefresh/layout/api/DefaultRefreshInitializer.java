package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Stand-in for SmartRefreshLayout's DefaultRefreshInitializer, not served for the support library: runs for each new layout. */
public interface DefaultRefreshInitializer {
    void initialize(Context context, RefreshLayout layout);
}
