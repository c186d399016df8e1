/*
 * Immutable store profile: shop and area names, address, and the user's name, phone and image.
 */
package com.zalvera.supplier.bean

data class StoreBean(
    val areaName: String,
    val shopName: String,
    val userAddress: String,
    val userImage: String,
    val userName: String,
    val userPhone: String
)
