package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for ShimmerRecyclerView (com.cooltechworks.views.shimmer), not served for the support
 * library: showShimmerAdapter() swaps in grey placeholder rows, hideShimmerAdapter() puts the
 * real adapter back.
 */
public class ShimmerRecyclerView extends RecyclerView {
    /**
     * Placeholder rows are fixed grey blocks with no shimmer animation here, unlike the library,
     * whose placeholder rows come from a demo layout that shimmers.
     */
    private final Adapter<ViewHolder> mShimmerAdapter = new Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int margin = dp(8);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(80));
            lp.setMargins(margin, margin, margin, 0);
            View row = new View(parent.getContext());
            row.setLayoutParams(lp);
            row.setBackgroundColor(0xFFEEEEEE);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 8;
        }
    };
    private Adapter<?> mRealAdapter;

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showShimmerAdapter() {
        if (getAdapter() == mShimmerAdapter) return;
        mRealAdapter = getAdapter();
        setAdapter(mShimmerAdapter);
    }

    public void hideShimmerAdapter() {
        if (getAdapter() == mShimmerAdapter) setAdapter(mRealAdapter);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
