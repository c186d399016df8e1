/*
 * Parses a string as an Int, returning 0 when parsing fails.
 */
package com.zalvera.supplier.extension

/**
 * String类型转int类型
 */
fun String.safeToInt(): Int {
    var result = 0
    try {
        result = Integer.parseInt(this)
    } catch (ex: Exception) {
    }
    return result
}
