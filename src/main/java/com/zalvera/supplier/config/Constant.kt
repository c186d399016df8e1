package com.zalvera.supplier.config

/**
 * 短信验证码获取间隔
 */
const val request_sms_code_time_interval: Long = 90000


/**
 * 分页每页的获取数量
 */
const val REQUEST_PAGE_SIZE: Int = 20
