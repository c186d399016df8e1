/*
 * Requests one product by goods id together with CommonData.customerId, running the call on io and
 * delivering on the main thread. The filtered response's data goes to the view's
 * loadGoodsDetailSuccess, and failures go to showError with ExceptionHandle's message and code.
 * The subscription is registered through addSubscription.
 */
package com.zalvera.supplier.ui.activity

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

class CommodityDetailPresenter : BasePresenter<CommodityDetailPresenter.View>() {

    interface View : IBaseView {
        fun loadGoodsDetailSuccess(data: Product)
    }

    fun requestGoodsDetail(goodsId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = RetrofitManager.service
                .productDetail(goodsId, CommonData.customerId)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({ response ->
                    mRootView?.apply {
                        loadGoodsDetailSuccess(response.data)
                        dismissLoading()
                    }
                }, { e ->
                    mRootView?.apply {
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                })

        addSubscription(disposable)
    }
}
