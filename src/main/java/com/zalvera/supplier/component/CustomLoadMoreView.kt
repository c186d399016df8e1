/*
 * Gives the list adapter's load-more footer its layout and the ids of its loading and end views.
 */
package com.zalvera.supplier.component

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.zalvera.supplier.R

/**
 * 列表加载更多的底部视图：加载中 / 没有更多
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
