package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout), not served for the support
 * library: a scrolling row of title tabs kept in step with a ViewPager. A tap turns the pager and
 * reports the tab; a page change or currentTab only restyles.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout mTabs;
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    private int mCurrentTab;
    /**
     * These defaults are fixed grey shades, and no XML attributes are read here; the library reads
     * its text colours from attributes.
     */
    private int mSelectColor = 0xFF333333;
    private int mUnselectColor = 0xFF999999;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Titles are used as given, with no checks. The library throws IllegalStateException when the
     * pager or its adapter is null, when the titles are empty, or when the title count differs
     * from the page count.
     */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mPageListener);
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        mTabs.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (position == mCurrentTab) {
                    if (mListener != null) mListener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (mListener != null) mListener.onTabSelect(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateSelection(viewPager.getCurrentItem());
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int index) {
        if (mViewPager != null) mViewPager.setCurrentItem(index);
        updateSelection(index);
    }

    public TextView getTitleView(int index) {
        return (TextView) mTabs.getChildAt(index);
    }

    public void setTextSelectColor(int color) {
        mSelectColor = color;
        updateSelection(mCurrentTab);
    }

    public void setTextUnselectColor(int color) {
        mUnselectColor = color;
        updateSelection(mCurrentTab);
    }

    private void updateSelection(int index) {
        mCurrentTab = index;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            getTitleView(i).setTextColor(i == index ? mSelectColor : mUnselectColor);
        }
        final TextView tab = getTitleView(index);
        if (tab != null) post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
    }
}
