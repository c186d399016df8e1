/*
 * Drives the login screen through three requests: SMS code, login and token validation. Each
 * request closes the keyboard, shows loading and calls RetrofitManager.service. The result moves
 * to the main thread via ioToMain and passes through ResponseFilter. Results reach the view, or
 * the Boolean callback, only while mRootView is non-null. A successful login writes customerId,
 * areaId and token into the shared CommonData. Every subscription is handed to addSubscription.
 */
package com.zalvera.supplier.ui.presenter

import android.os.Build

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

class LoginPresenter : BasePresenter<LoginPresenter.View>() {

    /**
     * 登陆
     *
     * @param mobile  手机号
     * @param smsCode 验证码
     */
    fun login(mobile: String, smsCode: String) {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        // The device value is BRAND and MODEL joined with no separator. validateToken sends the
        // same string.
        val map = mapOf("phone" to mobile, "code" to smsCode, "device" to (Build.BRAND + Build.MODEL))
        val disposable = RetrofitManager.service.login(map)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        { baseResponse ->
                            mRootView?.let {
                                // CommonData is updated only if the view is still attached when
                                // the response arrives. If it is detached, the credentials are not
                                // stored.
                                CommonData.customerId = baseResponse.data.customerId
                                CommonData.areaId = baseResponse.data.areaId
                                CommonData.token = baseResponse.data.token
                                // Called after the three CommonData writes, so the view can read
                                // them when handling success.
                                it.loginSuccess()
                            }
                        },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.let {
                                it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })

        // The disposable is registered after subscribe has already started the request.
        addSubscription(disposable)
    }

    /**
     * 请求短信验证码
     *
     * @param mobile 手机号
     */
    fun requestSMSCode(mobile: String, callback: (Boolean) -> Unit) {
        // The result goes to callback rather than to a View method. The callback is skipped
        // entirely if the view has detached.
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        val disposable = RetrofitManager.service.getSmsCode(mobile)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        { mRootView?.run { callback(true) } },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.run {
                                // callback(false) runs before showError, so the caller learns of
                                // the failure before the error is shown.
                                callback(false)
                                showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })

        addSubscription(disposable)
    }

    /**
     * 验证token
     */
    fun validateToken(token:String, callback: (Boolean) -> Unit) {
        checkViewAttached()
        mRootView?.run {
            closeSoftKeyboard()
            showLoading()
        }
        // Sends the stored token string and the same device string used by login.
        val disposable = RetrofitManager.service.validateToken(token, (Build.BRAND + Build.MODEL))
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        { _ -> mRootView?.run { callback(true) } },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.run {
                                callback(false)
                                showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })

        addSubscription(disposable)
    }


    /**
     * Adds the login result and keyboard closing to IBaseView, and login calls both.
     */
    interface View : IBaseView {

        fun loginSuccess()

        fun closeSoftKeyboard()

    }
}
