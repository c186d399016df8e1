/*
 * Serializable record of a goods classification's id, name and two photo URLs.
 */
package com.zalvera.supplier.bean

import java.io.Serializable

data class GoodsClassify(
    val bigPhotoUrl: String,
    val classifyId: String,
    val classifyName: String,
    val smallPhotoUrl: String
) : Serializable
