package com.zalvera.supplier.utils

object RegexUtils {

    /**
     * matches() needs the whole string to fit, so surrounding spaces or a country prefix fail the
     * check.
     */
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /**
     * 中国大陆手机号: 11 digits starting with 13 to 19
     */
    fun isMobile(mobile: String?): Boolean = mobile != null && MOBILE.matches(mobile)
}
