package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.view.View;

/** Stand-in for SmartRefreshLayout's DefaultRefreshHeaderCreator, not served for the support library: makes each new layout's header. */
public interface DefaultRefreshHeaderCreator {
    View createRefreshHeader(Context context, RefreshLayout layout);
}
