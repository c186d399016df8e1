package com.zalvera.supplier.bean

/**
 * 配送信息: the pick-up warehouse and its delivery time slots
 */
data class Warehouse(
    val deliveryId: String?,
    val deliveryAddress: String,
    val mobile: String,
    val deliveryTimeList: List<DeliveryTime>?
)
