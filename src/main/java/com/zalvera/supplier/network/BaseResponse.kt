/*
 * Wraps an API payload; the call succeeded when meta.success equals 1.
 */
package com.zalvera.supplier.network

/**
 * 接口返回数据基类
 */
data class BaseResponse<T>(val meta: RespStatus, val data: T) {
    fun isSuccess():Boolean = meta.success == 1
}
