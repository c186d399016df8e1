/*
 * Handles order operations: creating, listing with paging, cancelling and loading details. Each
 * call shows loading and calls RetrofitManager.service. It moves results to the main thread via
 * ioToMain and filters them with ResponseFilter. It then reports to the view only while mRootView
 * is non-null. The only state is currentPage, which orderList resets and loadMoreOrderList
 * advances. currentPage is not tied to orderStatus, so orderList should be called for a status
 * before loading more of it.
 */
package com.zalvera.supplier.ui.presenter

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.Order
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

import java.util.ArrayList

class OrderPresenter : BasePresenter<OrderPresenter.View>() {

    /**
     * The last page index reached, starting at 0. For example, orderList sets 0, and a successful
     * loadMoreOrderList then requests 1 and stores 1. The next one requests 2.
     */
    private var currentPage: Int = 0

    /**
     * Every callback has an empty default body, so a view overrides only the results it uses.
     */
    interface View : IBaseView {

        fun createOrderSuccess(orderId: String?) {}

        fun loadOrderListSuccess(data: ArrayList<Order>) {}

        fun loadMoreOrderListSuccess(data: ArrayList<Order>) {}

        fun cancelOrderSuccess() {}

        fun loadOrderDetailSuccess(data: Order) {}
    }

    /**
     * 创建订单
     *
     * @param postWay        配送方式
     * @param money          应付金额
     * @param deliveryTimeId 配送时间
     * @param postTime       配送时间
     * @param remark         买家留言
     */
    fun createOrder(postWay: Int, money: Double, deliveryTimeId: String, postTime: String, remark: String,
                    address: String, consigneeName: String, consigneeMobile: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // All eight arguments go to commitOrder in the same order they are received.
        val disposable = RetrofitManager.service.commitOrder(postWay, money, deliveryTimeId, postTime, remark, address, consigneeName, consigneeMobile)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        { baseResponse ->
                            mRootView?.let {
                                it.dismissLoading()
                                // The view receives baseResponse.data, which may be null, as the
                                // new order's id. Loading is dismissed before this call.
                                it.createOrderSuccess(baseResponse.data)
                            }
                        },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.let {
                                it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                                // On failure the error is shown before loading is dismissed.
                                it.dismissLoading()
                            }
                        })

        addSubscription(disposable)
    }

    /**
     * 加载订单列表
     *
     * @param orderStatus 订单状态
     */
    fun orderList(orderStatus: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The reset happens before the request, so a refresh always starts at page 0. This holds
        // even after earlier loadMore calls and even if the request fails.
        currentPage = 0
        val disposable = RetrofitManager.service.orderList(orderStatus, currentPage)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        { baseResponse ->
                            mRootView?.let {
                                it.loadOrderListSuccess(baseResponse.data)
                                it.dismissLoading()
                            }
                        },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.let {
                                it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })

        addSubscription(disposable)
    }

    /**
     * 加载更多订单列表
     *
     * @param orderStatus 订单状态
     */
    fun loadMoreOrderList(orderStatus: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // Requests the next page without changing currentPage yet. A failed request leaves the
        // page unchanged, so the next call asks for the same page again.
        val disposable = RetrofitManager.service.orderList(orderStatus, currentPage + 1)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        { baseResponse ->
                            mRootView?.let {
                                // The page is advanced only when the view is still attached. A
                                // response that arrives after detach does not move the paging.
                                currentPage++
                                it.loadMoreOrderListSuccess(baseResponse.data)
                                it.dismissLoading()
                            }
                        },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.let {
                                it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })

        addSubscription(disposable)
    }

    /**
     * 取消订单
     */
    fun cancelOrder(orderId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // A successful cancel only notifies the view. The order list is not reloaded here.
        val disposable = RetrofitManager.service.cancelOrder(orderId)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        { baseResponse ->
                            mRootView?.let {
                                it.cancelOrderSuccess()
                                it.dismissLoading()
                            }
                        },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.let {
                                it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })

        addSubscription(disposable)
    }

    /**
     * 订单详情
     */
    fun orderDetail(orderId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = RetrofitManager.service.orderDetail(orderId)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        { baseResponse ->
                            mRootView?.let {
                                // The detail result goes to the view before loading is dismissed.
                                // On failure it is dismissed after showError.
                                it.loadOrderDetailSuccess(baseResponse.data)
                                it.dismissLoading()
                            }
                        },
                        { throwable ->
                            //可统一处理,也可具体业务具体分析(若要个性化显示错误界面和错误提示)
                            mRootView?.let {
                                it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                                it.dismissLoading()
                            }
                        })

        addSubscription(disposable)
    }
}
