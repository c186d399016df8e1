/*
 * Holds a brand's identifier, name and two photo URL strings as one immutable value.
 */
package com.zalvera.supplier.bean

data class Brand(
    val bigPhotoUrl: String,
    val brandId: String,
    val brandName: String,
    val smallPhotoUrl: String
)
