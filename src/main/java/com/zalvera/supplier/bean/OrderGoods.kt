package com.zalvera.supplier.bean

import java.io.Serializable

/**
 * 订单商品
 */
data class OrderGoods(
    val goodsId: String,
    val goodsSalePrice: Double,
    val goodsName: String,
    val goodsRemark: String?,
    val goodsNumber: Int,
    val goodsSmallPictureUrl: String
) : Serializable
