package com.classic.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvera.supplier.R;

import java.util.ArrayList;

/**
 * Stand-in for MultipleStatusView (com.classic.common), not served for the support library.
 * Its own XML children are the content; the loading, empty and error views come from
 * app:loadingView / app:emptyView / app:errorView, else plain views built here, and are added
 * on first show. A click on the empty or error view goes to the retry listener.
 */
public class MultipleStatusView extends FrameLayout {
    public static final int STATUS_CONTENT = 0x00, STATUS_LOADING = 0x01, STATUS_EMPTY = 0x02, STATUS_ERROR = 0x03;
    private int mViewStatus = STATUS_CONTENT;
    private final int mLoadingLayout, mEmptyLayout, mErrorLayout;
    private final ArrayList<View> mContentViews = new ArrayList<>();
    private View mLoadingView, mEmptyView, mErrorView;
    private OnClickListener mRetryListener;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusView);
        mLoadingLayout = a.getResourceId(R.styleable.MultipleStatusView_loadingView, 0);
        mEmptyLayout = a.getResourceId(R.styleable.MultipleStatusView_emptyView, 0);
        mErrorLayout = a.getResourceId(R.styleable.MultipleStatusView_errorView, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) mContentViews.add(getChildAt(i));
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        mRetryListener = listener;
        if (mEmptyView != null) mEmptyView.setOnClickListener(listener);
        if (mErrorView != null) mErrorView.setOnClickListener(listener);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            // With no attribute set, this stub adds a bare ProgressBar, or plain TextViews for
            // empty and error; the library inflates its own bundled default layouts for each
            // status instead.
            mLoadingView = mLoadingLayout != 0 ? inflate(mLoadingLayout) : new ProgressBar(getContext());
            addStatusView(mLoadingView, mLoadingLayout == 0);
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = mEmptyLayout != 0 ? inflate(mEmptyLayout) : text("暂无数据");
            mEmptyView.setOnClickListener(mRetryListener);
            addStatusView(mEmptyView, mEmptyLayout == 0);
        }
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = mErrorLayout != 0 ? inflate(mErrorLayout) : text("加载失败，点击重试");
            mErrorView.setOnClickListener(mRetryListener);
            addStatusView(mErrorView, mErrorLayout == 0);
        }
        show(mErrorView);
    }

    public void showContent() {
        show(null);
    }

    /** Which of the STATUS_ views shows now. */
    public int getViewStatus() {
        return mViewStatus;
    }

    private View inflate(int layout) {
        return LayoutInflater.from(getContext()).inflate(layout, this, false);
    }

    private TextView text(String s) {
        TextView view = new TextView(getContext());
        view.setText(s);
        return view;
    }

    private void addStatusView(View view, boolean centred) {
        if (centred) addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        else addView(view);
    }

    /** Shows only the given status view, or only the content when it is null. */
    private void show(View status) {
        mViewStatus = status == null ? STATUS_CONTENT : status == mLoadingView ? STATUS_LOADING : status == mEmptyView ? STATUS_EMPTY : STATUS_ERROR;
        for (View v : mContentViews) v.setVisibility(status == null ? VISIBLE : GONE);
        for (View v : new View[]{mLoadingView, mEmptyView, mErrorView}) {
            if (v != null) v.setVisibility(v == status ? VISIBLE : GONE);
        }
    }
}
