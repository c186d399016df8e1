/*
 * Turns one barcode into a goods lookup and reports the outcome to the scanner screen through the
 * View callbacks.
 */
package com.zalvera.supplier.ui.activity

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.ScanCodeResult
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

class ScannerActivityPresenter : BasePresenter<ScannerActivityPresenter.View>(){

    interface View: IBaseView{
        fun loadGoodsDetailSuccess(data: ScanCodeResult)
        fun loadGoodsDetailFailure()
        fun searchGoodsNoResult(barCode:String)
    }

    /**
     * Shows loading, runs the request on the io scheduler and delivers on main, filtering the
     * response before subscribing. Every path dismisses loading, and mRootView?.run skips the
     * callbacks once the view is detached. The disposable is registered with BasePresenter.
     */
    fun searchGoods(barCode: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = RetrofitManager.service.searchGoodsByBarCode(barCode)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({response ->
                    mRootView?.run {
                        // A response without data is reported as "no result" together with the
                        // scanned code.
                        if(response.data == null){
                            searchGoodsNoResult(barCode)
                        }else{
                            loadGoodsDetailSuccess(response.data)
                        }
                        dismissLoading()
                    }

                }) { e ->
                    mRootView?.run {
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        dismissLoading()
                        // Called after the error is shown, so the scanner can schedule a rescan.
                        loadGoodsDetailFailure()
                    }
                }
        addSubscription(disposable)
    }


}
