/*
 * Carries a goods type id, a count, and nullable car and detail ids.
 */
package com.zalvera.supplier.bean

data class GoodsTypeForm(
    var carDetailId: String?,
    var carId: String?,
    val goodsTypeId: String,
    val carDetailNum: Int
)
