/*
 * Immutable brand record with ids, name, two image URLs and a sort number; Serializable, so Java
 * serialization can write it.
 */
package com.zalvera.supplier.bean

import java.io.Serializable

data class RecommendBrand(
    val brandBigUrl: String, val brandId: String, val brandName: String, val brandSmallUrl: String,
    val operateBrandId: String, val operateBrandSort: Int
) : Serializable
