/*
 * Rows come from mData, plus one footer row only while a load-more listener is set, loading is
 * enabled and the data is non-empty. Row types choose layouts through rowType and layoutOf, which
 * the multi-type subclass overrides. Binding the footer moves it from READY to LOADING and posts
 * the request. loadMoreComplete or enabling moves it back to READY, and loadMoreEnd moves it to
 * END, each followed by a full refresh.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

/** Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served for the support library): rows bound by convert, click listeners, a load-more footer, grid span sizes. */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    static final int FOOTER_VIEW = Integer.MAX_VALUE;
    private static final int READY = 0, LOADING = 1, END = 2;

    private final int mLayoutResId;
    private final List<T> mData;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private SpanSizeLookup mSpanSizeLookup;
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mLoadMoreRecyclerView;
    private LoadMoreView mLoadMoreView = new SimpleLoadMoreView();
    private boolean mLoadMoreEnable = true;
    private int mLoadMoreStatus = READY;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void replaceData(Collection<? extends T> data) {
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        boolean footer = mLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty();
        return mData.size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions index mData directly, because this stub has no header or empty views, whereas
        // the library offsets rows by its header count.
        return position < mData.size() ? rowType(position) : FOOTER_VIEW;
    }

    int rowType(int position) {
        return 0;
    }

    int layoutOf(int viewType) {
        return mLayoutResId;
    }

    void convertRow(K helper, int position) {
        convert(helper, mData.get(position));
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == FOOTER_VIEW ? mLoadMoreView.createView(parent)
                : LayoutInflater.from(parent.getContext()).inflate(layoutOf(viewType), parent, false);
        K holder = createBaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    /** Makes the holder type given as K by the subclass, through its (View) constructor. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        try {
            for (Constructor<?> c : holderType().getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                c.setAccessible(true);
                if (p.length == 1 && p[0] == View.class) return (K) c.newInstance(view);
                if (p.length == 2 && p[1] == View.class && p[0].isInstance(this)) return (K) c.newInstance(this, view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return (K) new BaseViewHolder(view);
    }

    private Class<?> holderType() {
        for (Class<?> c = getClass(); c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) continue;
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) return (Class<?>) arg;
            }
        }
        return BaseViewHolder.class;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == FOOTER_VIEW) {
            bindFooter(holder);
            return;
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(this, v, holder.getLayoutPosition()));
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> mOnItemLongClickListener.onItemLongClick(this, v, holder.getLayoutPosition()));
        }
        convertRow(holder, position);
    }

    /** Shows the footer's state; a ready footer starts loading the next page, posted out of layout. */
    private void bindFooter(K holder) {
        mLoadMoreView.convert(holder, mLoadMoreStatus == END);
        if (mLoadMoreStatus == READY) {
            mLoadMoreStatus = LOADING;
            mLoadMoreRecyclerView.post(() -> {
                if (mLoadMoreEnable) mLoadMoreListener.onLoadMoreRequested();
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) return;
        GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (getItemViewType(position) == FOOTER_VIEW) return grid.getSpanCount();
                return mSpanSizeLookup == null ? 1 : mSpanSizeLookup.getSpanSize(grid, position);
            }
        });
    }

    /** The view viewId of the row laid out at position, or null when that row isn't shown. */
    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.getView(viewId);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreRecyclerView = recyclerView;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    /** Shows or removes the footer; enabling makes it ready to load again. */
    public void setEnableLoadMore(boolean enable) {
        mLoadMoreEnable = enable;
        if (enable) mLoadMoreStatus = READY;
        notifyDataSetChanged();
    }

    /** The page has arrived: the footer's next bind loads again. */
    public void loadMoreComplete() {
        mLoadMoreStatus = READY;
        notifyDataSetChanged();
    }

    /** No more pages: the footer shows its end view. */
    public void loadMoreEnd() {
        mLoadMoreStatus = END;
        notifyDataSetChanged();
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }
}
