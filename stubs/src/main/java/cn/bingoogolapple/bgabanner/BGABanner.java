/*
 * setData rebuilds mViews, one click-wired ImageView per model, and installs a pager adapter that
 * fills each page through the Adapter when the pager creates it; restartAutoPlay clears and
 * reposts the single page-turning runnable whenever auto play, data or attachment changes.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BGABanner (cn.bingoogolapple:bga-banner), not served for the support library:
 * a ViewPager of one ImageView per model, filled by the Adapter, a click on a page goes to the
 * Delegate; with auto play on and two or more pages it turns a page every 3 s while attached.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class BGABanner extends FrameLayout {
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager mPager;
    private final List<ImageView> mViews = new ArrayList<>();
    private List<?> mModels = new ArrayList<>();
    private Adapter mAdapter;
    private Delegate mDelegate;
    private boolean mAutoPlayAble = true;
    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mViews.size());
            postDelayed(this, 3000);
        }
    };

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        mAutoPlayAble = autoPlayAble;
        restartAutoPlay();
    }

    public void setAdapter(Adapter<? extends View, ?> adapter) {
        mAdapter = adapter;
    }

    public void setDelegate(Delegate<? extends View, ?> delegate) {
        mDelegate = delegate;
    }

    /** tips: captions under the pages; the callers pass none. */
    public void setData(List<?> models, List<String> tips) {
        // The tips argument goes unused here, whereas BGABanner shows each tip as its page's
        // caption.
        mModels = models;
        mViews.clear();
        for (int i = 0; i < models.size(); i++) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            view.setOnClickListener(v -> {
                if (mDelegate != null) mDelegate.onBannerItemClick(this, v, mModels.get(position), position);
            });
            mViews.add(view);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = mViews.get(position);
                if (mAdapter != null) mAdapter.fillBannerItem(BGABanner.this, view, mModels.get(position), position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        restartAutoPlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }

    private void restartAutoPlay() {
        removeCallbacks(mAutoPlay);
        if (mAutoPlayAble && mViews.size() > 1 && isAttachedToWindow()) postDelayed(mAutoPlay, 3000);
    }
}
