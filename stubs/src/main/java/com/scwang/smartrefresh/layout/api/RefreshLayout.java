package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout's RefreshLayout (com.scwang.smartrefresh), not served for the support library: the settings MyApplication applies. */
public interface RefreshLayout {
    /** Height in dp. */
    RefreshLayout setHeaderHeight(float dp);

    RefreshLayout setFooterHeight(float dp);

    RefreshLayout setDisableContentWhenLoading(boolean disable);

    RefreshLayout setEnableHeaderTranslationContent(boolean enable);
}
