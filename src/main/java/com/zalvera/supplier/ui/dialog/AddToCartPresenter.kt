/*
 * Loads the data an add-to-cart dialog needs: a product's detail, an existing cart line's detail
 * and a product's type list. All three request methods follow one pattern. They check that the
 * view is attached and show loading, then call the API and apply the ioToMain scheduler and the
 * response filter. Finally they hand the data or an error to the view and hide loading. Each
 * subscription is passed to addSubscription, so the base presenter holds it.
 */
package com.zalvera.supplier.ui.dialog

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.CartGoods
import com.zalvera.supplier.bean.GoodsType
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils
import java.util.ArrayList

class AddToCartPresenter: BasePresenter<AddToCartPresenter.View>() {

    interface View: IBaseView {
        fun loadGoodsDetailSuccess(goods: Product)
        fun loadCartGoodsDetailSuccess(cartGoods: CartGoods)
        fun loadGoodsTypeListSuccess(typeList: ArrayList<GoodsType>)
    }

    fun requestGoodsDetail(goodsId: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = RetrofitManager.service.productDetail(goodsId, CommonData.customerId)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe(
                { t ->
                    mRootView?.apply {
                        // mRootView is nullable, so a result that arrives after the view is gone
                        // is dropped, and so is the call that hides the loading indicator.
                        loadGoodsDetailSuccess(t.data)
                        dismissLoading()
                    }
                },
                { t ->
                    mRootView?.apply {
                        // Arguments are evaluated left to right, so errorCode is read only after
                        // handleException(t) has run on this error.
                        showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                }
            )
        // The disposable is kept by the base presenter, not by this method, which returns without
        // holding it.
        addSubscription(disposable)
    }

    fun requestCartGoodsDetail(cartId: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = RetrofitManager.service.cartGoodsDetail(cartId)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe(
                { t ->
                    mRootView?.apply {
                        // Unlike requestGoodsDetail, this request sends no customer id; the cart
                        // line is looked up by cartId alone.
                        loadCartGoodsDetailSuccess(t.data)
                        dismissLoading()
                    }
                },
                { t ->
                    mRootView?.apply {
                        showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                }
            )
        addSubscription(disposable)
    }

    fun requestGoodsTypeList(goodsId: String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = RetrofitManager.service.goodsTypeList(goodsId)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe(
                { t ->
                    mRootView?.apply {
                        loadGoodsTypeListSuccess(t.data)
                        dismissLoading()
                    }
                },
                { t ->
                    mRootView?.apply {
                        showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                }
            )
        addSubscription(disposable)
    }
}
