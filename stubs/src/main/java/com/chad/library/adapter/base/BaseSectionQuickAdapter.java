package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/** Stand-in for BaseRecyclerViewAdapterHelper's BaseSectionQuickAdapter (not served for the support library): header rows bound by convertHead, item rows by convert. */
public abstract class BaseSectionQuickAdapter<T extends SectionEntity<?>, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private static final int SECTION_HEADER_VIEW = Integer.MAX_VALUE - 1;
    private final int mSectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        mSectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    int rowType(int position) {
        return getData().get(position).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    int layoutOf(int viewType) {
        return viewType == SECTION_HEADER_VIEW ? mSectionHeadResId : super.layoutOf(viewType);
    }

    @Override
    void convertRow(K helper, int position) {
        T item = getData().get(position);
        if (item.isHeader) convertHead(helper, item);
        else convert(helper, item);
    }
}
