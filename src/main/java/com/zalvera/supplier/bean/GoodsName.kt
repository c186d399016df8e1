/*
 * Serializable wrapper around a single goods name string.
 */
package com.zalvera.supplier.bean

import java.io.Serializable

data class GoodsName(
    val name: String,
): Serializable
