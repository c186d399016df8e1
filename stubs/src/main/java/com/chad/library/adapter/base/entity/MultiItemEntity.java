package com.chad.library.adapter.base.entity;

/** Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (not served for the support library): the row's view type. */
public interface MultiItemEntity {
    int getItemType();
}
