/*
 * Holds values returned after login; head image and shop name may be null.
 */
package com.zalvera.supplier.bean

data class LoginResult(
    val customerId: String,
    val areaId: String,
    val token: String,
    val headImg: String?,
    val shopName: String?
)
