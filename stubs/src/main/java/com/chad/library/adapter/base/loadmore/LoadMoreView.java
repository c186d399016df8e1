package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

/** Stand-in for BaseRecyclerViewAdapterHelper's LoadMoreView (not served for the support library): the load-more footer's layout and its loading and end views. */
public abstract class LoadMoreView {
    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadEndViewId();

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    /** Shows the end view once paging has ended, else the loading view. */
    public void convert(BaseViewHolder holder, boolean end) {
        // There is no load-failed view, unlike the library's footer, which also shows a failed
        // state.
        holder.setGone(getLoadingViewId(), !end).setGone(getLoadEndViewId(), end);
    }
}
