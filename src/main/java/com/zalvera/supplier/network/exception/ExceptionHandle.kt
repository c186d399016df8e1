/*
 * Picks a message by exception type and stores the matching code in errorCode as a side effect.
 * errorCode is one shared field, so callers read it right after handleException, as
 * UserPresenter.onError does.
 */
package com.zalvera.supplier.network.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Turns a request failure into the message to show; errorCode holds the code of the last one.
 */
object ExceptionHandle {

    /**
     * Local codes; for an ApiException the server's own code is stored instead.
     */
    const val UNKNOWN_ERROR = 1000
    const val NETWORK_ERROR = 1001
    const val PARSE_ERROR = 1002

    var errorCode = UNKNOWN_ERROR

    fun handleException(e: Throwable): String {
        // Every failure is printed before it is classified.
        e.printStackTrace()
        val errorMsg: String
        when (e) {
            is SocketTimeoutException, is ConnectException, is UnknownHostException -> {
                errorMsg = "网络连接异常，请检查网络"
                errorCode = NETWORK_ERROR
            }
            is JsonParseException, is JSONException, is ParseException -> {
                errorMsg = "数据解析异常"
                errorCode = PARSE_ERROR
            }
            is ApiException -> {
                // A null server message falls back to the generic request-failed text.
                errorMsg = e.message ?: "请求失败"
                errorCode = e.code
            }
            else -> {
                errorMsg = "未知错误，请稍后重试"
                errorCode = UNKNOWN_ERROR
            }
        }
        return errorMsg
    }
}
