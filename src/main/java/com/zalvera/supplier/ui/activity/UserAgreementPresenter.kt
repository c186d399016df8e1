/*
 * Fetches one agreement document by type code for `UserAgreementPresenter.View`. `requestData`
 * shows loading, calls `getUserAgreement`, passes the result through `ResponseFilter`, hands its
 * data string to `requestSuccess`, then calls `dismissLoading`. Errors go to `showError` with
 * `ExceptionHandle`'s message and `errorCode`, and `dismissLoading` is not called on that path.
 */
package com.zalvera.supplier.ui.activity

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

class UserAgreementPresenter : BasePresenter<UserAgreementPresenter.View>() {

    fun requestData(type: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = RetrofitManager.service.getUserAgreement(type)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({ response ->
                    mRootView?.requestSuccess(response.data)
                    // Each `mRootView?.` call is skipped when `mRootView` is null.
                    mRootView?.dismissLoading()
                }, { e ->
                    mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }

    interface View : IBaseView {
        fun requestSuccess(content: String)
    }
}
