package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), not served for the support library.
 * Wraps one content child; pulling the content down by the header height (while it can't scroll
 * up) or autoRefresh() shows the header and calls the listener, until finishRefresh().
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshInitializer sInitializer;
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private final View mHeader;
    private View mContent;
    private OnRefreshListener mListener;
    private float mHeaderHeight = 100;
    private boolean mDisableContentWhenLoading;
    private boolean mTranslateContent = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (sInitializer != null) sInitializer.initialize(context, this);
        mHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new MaterialHeader(context);
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        sInitializer = initializer;
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Refreshes after the current message, so a listener set right after this call runs too. */
    public void autoRefresh() {
        post(this::startRefresh);
    }

    public void finishRefresh() {
        mRefreshing = false;
        moveTo(0);
    }

    @Override
    public RefreshLayout setHeaderHeight(float dp) {
        mHeaderHeight = dp;
        requestLayout();
        return this;
    }

    /** There is no footer here: nothing loads more through this layout. */
    @Override
    public RefreshLayout setFooterHeight(float dp) {
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
        return this;
    }

    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enable) {
        mTranslateContent = enable;
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is taken as content, whereas the library also accepts a header and
        // a footer declared as children.
        mContent = getChildAt(0);
        addView(mHeader); // last, so it is drawn over the content
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mContent != null) measureChild(mContent, widthSpec, heightSpec);
        mHeader.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerPx(), MeasureSpec.EXACTLY));
        int w = mContent == null ? 0 : mContent.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int h = mContent == null ? 0 : mContent.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContent != null) {
            mContent.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + mContent.getMeasuredWidth(), getPaddingTop() + mContent.getMeasuredHeight());
        }
        // Above the top edge; pulling translates it into view.
        mHeader.layout(0, -mHeader.getMeasuredHeight(), r - l, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mRefreshing) return mDisableContentWhenLoading;
        track(e);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mRefreshing) return mDisableContentWhenLoading;
        track(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean pulled = mDragging && action == MotionEvent.ACTION_UP && mHeader.getTranslationY() >= headerPx();
            mDragging = false;
            if (pulled) startRefresh();
            else moveTo(0);
        }
        return isEnabled();
    }

    private void track(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mDragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - mDownY;
            if (!mDragging) {
                mDragging = isEnabled() && dy > mTouchSlop && (mContent == null || !mContent.canScrollVertically(-1));
            }
            // The header follows the finger one to one, up to twice its height, whereas the
            // library damps the drag.
            if (mDragging) moveTo(Math.max(0, Math.min(dy, 2 * headerPx())));
        }
    }

    private void startRefresh() {
        if (mRefreshing) return; // as the library: autoRefresh while refreshing does nothing
        mRefreshing = true;
        moveTo(headerPx());
        if (mListener != null) mListener.onRefresh(this);
    }

    /**
     * Translations are set at once, so opening and closing jump where the library animates them.
     */
    private void moveTo(float y) {
        mHeader.setTranslationY(y);
        if (mTranslateContent && mContent != null) mContent.setTranslationY(y);
    }

    private int headerPx() {
        return (int) (mHeaderHeight * getResources().getDisplayMetrics().density + 0.5f);
    }
}
