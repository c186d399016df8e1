/*
 * Holds one contact-information record as immutable values with generated equality, hashing and
 * copy.
 */
package com.zalvera.supplier.bean

data class AboutUsBean(
    val id: Int,
    val informationAddress: String,
    val informationEmail: String,
    val informationName: String,
    val informationPhone: String,
    val informationWechat: String
)
