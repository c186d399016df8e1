/*
 * RxJava map step that passes successful responses through and turns failed ones into an
 * ApiException. Error code 201 also posts TokenInvalidEvent before a fixed re-login message is
 * thrown.
 */
package com.zalvera.supplier.network

import com.zalvera.supplier.eventbus.TokenInvalidEvent
import com.zalvera.supplier.network.exception.ApiException

import io.reactivex.functions.Function

import org.greenrobot.eventbus.EventBus

/**
 * 接口返回数据过滤装饰器
 */
class ResponseFilter<T : Any> : Function<BaseResponse<T>, BaseResponse<T>> {
    
    override fun apply(result: BaseResponse<T>): BaseResponse<T> {
        if (result.isSuccess())
            return result
        else {
            if (result.meta.errorCode == 201) {
                // The event is posted before the throw, so subscribers are told even when the
                // stream's error goes unhandled.
                EventBus.getDefault().post(TokenInvalidEvent())
                throw ApiException(
                    Throwable("登录已失效，请重新登录"),
                    RespStatus(0, "登录已失效，请重新登录", 201),
                    201
                )
            } else
                throw ApiException(Throwable(result.meta.message), result.meta, result.meta.errorCode)
        }

    }
}
