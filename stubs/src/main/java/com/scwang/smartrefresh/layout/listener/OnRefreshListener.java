package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout's OnRefreshListener, not served for the support library. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout layout);
}
