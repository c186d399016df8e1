/*
 * loadUserInfo starts three independent requests at once: user counts, store and platform info.
 * Each result goes through ioToMain and ResponseFilter, is stored in CommonData and then passed to
 * the view. Each request fails on its own, so the view can get up to three showError calls. All
 * three subscriptions are registered, so detachView cancels any still running.
 */
package com.zalvera.supplier.ui.presenter

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.AboutUsBean
import com.zalvera.supplier.bean.StoreBean
import com.zalvera.supplier.bean.UserBean
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

/**
 * Loads the user's counts, store and platform (about us) info; store and about-us info are kept in
 * CommonData for the screens that show them.
 */
class UserPresenter : BasePresenter<UserPresenter.View>() {

    fun loadUserInfo() {
        // Throws before any request starts if no view is attached.
        checkViewAttached()
        addSubscription(RetrofitManager.service.userInfo(CommonData.customerId)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe({ response ->
                CommonData.userInfo = response.data
                // The safe call skips the view if it was detached in the meantime; the user data
                // is still stored in CommonData.
                mRootView?.loadUserInfoSuccess(response.data)
            }, { onError(it) }))

        addSubscription(RetrofitManager.service.storeInfo(CommonData.customerId)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe({ response ->
                CommonData.storeInfo = response.data
                mRootView?.loadStoreInfoSuccess(response.data)
            }, { onError(it) }))

        addSubscription(RetrofitManager.service.platformInfo()
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe({ response ->
                CommonData.aboutUsInfo = response.data
                mRootView?.loadAboutUsInfoSuccess(response.data)
            }, { onError(it) }))
    }

    private fun onError(throwable: Throwable) {
        // Kotlin evaluates arguments left to right, so handleException sets errorCode before it is
        // read here.
        mRootView?.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
    }

    /**
     * Contract the screen implements; showError comes from IBaseView.
     */
    interface View : IBaseView {
        fun loadUserInfoSuccess(user: UserBean)

        fun loadStoreInfoSuccess(store: StoreBean)

        fun loadAboutUsInfoSuccess(info: AboutUsBean)
    }
}
