/*
 * Submits feedback text and a mobile number for CommonData.customerId and reports the outcome to
 * the attached View. The request runs through SchedulerUtils.ioToMain and ResponseFilter and is
 * registered with addSubscription. Success calls commitSuccess, while failure passes
 * ExceptionHandle's message and errorCode to showError. Both paths dismiss the loading indicator
 * and are skipped if the view has been detached.
 */
package com.zalvera.supplier.ui.activity

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

class FeedbackPresenter : BasePresenter<FeedbackPresenter.View>() {

    fun commitFeedback(content: String, mobile: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(RetrofitManager.service.commitFeedback(CommonData.customerId, content, mobile)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({ response ->
                    mRootView?.run {
                        commitSuccess()
                        dismissLoading()
                    }
                }, {
                    mRootView?.run {
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                }))
    }

    interface View : IBaseView {

        fun commitSuccess()
    }
}
