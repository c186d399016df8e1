/*
 * Loads product lists for a banner or a brand from RetrofitManager.service, page by page, and
 * hands each page to the attached View through loadDataSuccess. The request methods reset the page
 * counter to 1 and fetch page 1. The load-more methods ask for the next page and move the counter
 * forward only after a successful response. Every call shows loading first, runs the request
 * through SchedulerUtils.ioToMain and ResponseFilter, and hides loading on both success and error.
 * Each disposable is passed to addSubscription, and the banner and brand paths share one page
 * counter.
 */
package com.zalvera.supplier.ui.activity

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.PageData
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.config.REQUEST_PAGE_SIZE
import com.zalvera.supplier.network.BaseResponse
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils
import io.reactivex.functions.Consumer

class BannerDetailPresenter : BasePresenter<BannerDetailPresenter.View>() {

    interface View : IBaseView {
        fun loadDataSuccess(data: ArrayList<Product>)
    }

    /**
     * Last page that loaded successfully. Both the banner and brand methods read and write this
     * one counter, so starting one list resets paging for the other.
     */
    private var pageId = 1

    fun requestGoodsListByBanner(rollPictureId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Reset before the request so a new list starts from page 1 and the next load-more asks
        // for page 2.
        pageId = 1
        val disposable = RetrofitManager.service
            .getBannerGoodsList(rollPictureId, pageId)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe(object : Consumer<BaseResponse<java.util.ArrayList<Product>>> {
                override fun accept(response: BaseResponse<java.util.ArrayList<Product>>) {
                    mRootView?.apply {
                        // The items are copied into a new list before they go to the View.
                        val list = ArrayList<Product>()
                        list.addAll(response.data)
                        loadDataSuccess(list)
                        dismissLoading()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    mRootView?.apply {
                        // Any failure is turned into a message and code by ExceptionHandle, and
                        // the page counter is left unchanged.
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        dismissLoading()

                    }
                }
            })
        addSubscription(disposable)

    }

    fun loadMoreGoodsListByBanner(rollPictureId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Asks for pageId + 1 without changing pageId. For example, after the first request pageId
        // is 1, so this fetches page 2, and only a success makes pageId 2.
        val disposable = RetrofitManager.service
            .getBannerGoodsList(rollPictureId, pageId + 1)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe(object : Consumer<BaseResponse<java.util.ArrayList<Product>>> {
                override fun accept(response: BaseResponse<java.util.ArrayList<Product>>) {
                    mRootView?.apply {
                        val list = ArrayList<Product>()
                        list.addAll(response.data)
                        loadDataSuccess(list)
                        dismissLoading()
                        // Raised only here, inside the success branch and only while mRootView is
                        // non-null. After a failure or a detached view, the next call asks for the
                        // same page again.
                        pageId++
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    mRootView?.apply {
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                }
            })
        addSubscription(disposable)

    }

    fun requestGoodsListByBrand(brandId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        pageId = 1
        val map = HashMap<String, String>()
        map["brandId"] = brandId
        // The brand search passes page and size as strings in a query map. The banner endpoint
        // gets only the page number.
        map["page"] = pageId.toString()
        map["size"] = REQUEST_PAGE_SIZE.toString()
        val disposable = RetrofitManager.service
            .searchProduct(map)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe(object : Consumer<BaseResponse<PageData<Product>>> {
                override fun accept(response: BaseResponse<PageData<Product>>) {
                    mRootView?.apply {
                        val list = ArrayList<Product>()
                        // The brand response wraps its items in PageData, so they are read from
                        // data.list and not from data itself.
                        list.addAll(response.data.list)
                        loadDataSuccess(list)
                        dismissLoading()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    mRootView?.apply {
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        dismissLoading()

                    }
                }
            })
        addSubscription(disposable)
    }

    fun loadMoreGoodsListByBrand(brandId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val map = HashMap<String, String>()
        map["brandId"] = brandId
        // Same paging as the banner path: with pageId 1 this sends page "2", and pageId rises to 2
        // only in the success callback.
        map["page"] = (pageId + 1).toString()
        map["size"] = REQUEST_PAGE_SIZE.toString()
        val disposable = RetrofitManager.service
            .searchProduct(map)
            .compose(SchedulerUtils.ioToMain())
            .map(ResponseFilter())
            .subscribe(object : Consumer<BaseResponse<PageData<Product>>> {
                override fun accept(response: BaseResponse<PageData<Product>>) {
                    mRootView?.apply {
                        val list = ArrayList<Product>()
                        list.addAll(response.data.list)
                        loadDataSuccess(list)
                        dismissLoading()
                        // The counter advances only on success and only while a view is attached,
                        // matching the banner load-more.
                        pageId++
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    mRootView?.apply {
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                }
            })
        addSubscription(disposable)
    }
}
