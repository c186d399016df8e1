/*
 * Loads the store details for CommonData.customerId and the warehouse details for
 * CommonData.areaId, then passes each result to the attached View. Both requests follow the same
 * steps: they check that a view is attached, show loading, and build an RxJava chain through
 * SchedulerUtils.ioToMain and ResponseFilter that is handed to addSubscription. On success,
 * response.data goes to a View callback. On failure, ExceptionHandle's message and errorCode go to
 * showError. Loading is dismissed in both cases.
 */
package com.zalvera.supplier.ui.activity

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.StoreBean
import com.zalvera.supplier.bean.Warehouse
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

class CreateOrderActivityPresenter : BasePresenter<CreateOrderActivityPresenter.View>() {

    fun requestStoreInfo() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(RetrofitManager.service.storeInfo(CommonData.customerId)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe({ response ->
                mRootView?.run {
                    loadStoreSuccess(response.data)
                    dismissLoading()
                }
            }, {
                // mRootView?.run skips the whole block if the view has been detached before the
                // response arrives, so neither the error nor the loading change reaches it.
                mRootView?.run {
                    showError(
                        ExceptionHandle.handleException(it),
                        ExceptionHandle.errorCode
                    )
                    dismissLoading()
                }

            }))
    }

    fun requestWarehouseInfo() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(RetrofitManager.service.warehouseInfo(CommonData.areaId)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe({ response ->
                mRootView?.run {
                    loadWarehouseInfoSuccess(response.data)
                    dismissLoading()
                }
            }, {
                mRootView?.run {
                    showError(
                        ExceptionHandle.handleException(it),
                        ExceptionHandle.errorCode
                    )
                    dismissLoading()
                }

            }))
    }

    /**
     * These are the callbacks the activity implements; each one receives the data field of a
     * successful response.
     */
    interface View : IBaseView {
        fun loadStoreSuccess(data: StoreBean)

        fun loadWarehouseInfoSuccess(data: Warehouse)
    }
}
