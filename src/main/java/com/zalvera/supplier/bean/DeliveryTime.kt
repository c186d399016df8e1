package com.zalvera.supplier.bean

// 配送时间段
data class DeliveryTime (
    val deliveryId: String,
    val timeEnd: String,
    val timeId: String,
    val timeStart: String,
    val timeStatus: Int
)
