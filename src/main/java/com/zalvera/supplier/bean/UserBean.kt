/*
 * Immutable user summary: shop name, big and small images, and four integer counts.
 */
package com.zalvera.supplier.bean

data class UserBean(
    val allNum: Int,
    val bigImage: String,
    val djsNum: Int,
    val jxzNum: Int,
    val shopName: String,
    val smallImage: String,
    val ywcNum: Int
)
