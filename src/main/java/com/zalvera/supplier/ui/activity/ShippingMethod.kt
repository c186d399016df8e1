/*
 * Two shipping options, each pairing a numeric code with a display label; Serializable so values
 * can be put in a Bundle or Intent.
 */
package com.zalvera.supplier.ui.activity

import java.io.Serializable

enum class ShippingMethod(val value: Int, val label: String): Serializable {

    DELIVERY(1, "星禾配送"),
    PICKUP(0, "仓库自提");

}
