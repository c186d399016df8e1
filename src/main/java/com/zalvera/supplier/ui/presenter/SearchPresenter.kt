/*
 * Presenter for search. loadKeywordList shows loading without starting a request. requestSMSCode
 * fetches an SMS code and reports the outcome through a Boolean callback. Unlike LoginPresenter,
 * it does not close the keyboard and does not map the response through ResponseFilter.
 */
package com.zalvera.supplier.ui.presenter

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

class SearchPresenter : BasePresenter<SearchPresenter.View>() {

    interface View : IBaseView {

        fun loadKeywordListSuccess()

    }

    /**
     * 联想词（用户在搜索框中输入关键字时的提示词）
     */
    fun loadKeywordList(query: String) {
        checkViewAttached()
        mRootView?.run {
            showLoading()
        }
    }

    /**
     * 请求短信验证码
     *
     * @param mobile 手机号
     */
    fun requestSMSCode(mobile: String, callback: (Boolean) -> Unit) {
        checkViewAttached()
        mRootView?.run {
            showLoading()
        }
        // The raw service response goes straight to subscribe, because there is no ResponseFilter
        // step here.
        val disposable = RetrofitManager.service.getSmsCode(mobile)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(
                        { _ ->
                            mRootView?.run {
                                // The response value is ignored. Any emission counts as success,
                                // but only while the view is attached.
                                callback(true)
                            }
                        },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.run {
                                // callback(false) runs before showError, as in LoginPresenter.
                                callback(false)
                                showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })

        addSubscription(disposable)
    }
}
