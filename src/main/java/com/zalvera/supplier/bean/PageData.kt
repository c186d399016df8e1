package com.zalvera.supplier.bean

/**
 * One page of a paged list; hasNextPage tells whether another page can be asked for.
 */
data class PageData<T>(
    val list: List<T>,
    val hasNextPage: Boolean
)
