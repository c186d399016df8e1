package com.zalvera.supplier.bean

/**
 *@describe 配送
 */
data class DeliveryInfo (
    val address: String,

    val areaName: String,

    val money: Double
)
