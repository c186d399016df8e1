/*
 * Loads the data for a category browsing screen through four network calls: top-level classifies,
 * the sub-classifies of a chosen classify, a paged product search and the brands for a classify
 * pair. Each public method first calls checkViewAttached, turns on a loading indicator, builds a
 * request composed with SchedulerUtils.ioToMain() and mapped through ResponseFilter, then hands
 * the data or an error to the view and turns the indicator off. Every Disposable is passed to
 * addSubscription. A successful goods page starts a brand list request for the same classifies, so
 * the view never asks for brands itself.
 */
package com.zalvera.supplier.ui.fragment

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.Brand
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.bean.PageData
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.config.REQUEST_PAGE_SIZE
import com.zalvera.supplier.network.BaseResponse
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Presenter bound to CategoryPresenter.View; mRootView may be null when a response arrives, so
 * every callback goes through a safe call.
 */
class CategoryPresenter : BasePresenter<CategoryPresenter.View>() {
    fun getFirstClassifyList() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable = RetrofitManager.service.productFirstClassify()
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        object : Consumer<BaseResponse<ArrayList<GoodsClassify>>> {
                            // If the view is gone, apply skips both the data hand-off and
                            // dismissLoading; otherwise the data is delivered before the spinner
                            // is hidden.
                            override fun accept(response: BaseResponse<ArrayList<GoodsClassify>>) {
                                mRootView?.apply {
                                    getFirstClassifyListSuccess(response.data)
                                    dismissLoading()
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                mRootView?.apply {
                                    // Kotlin evaluates arguments left to right, so errorCode is
                                    // read only after handleException(e) has run.
                                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                                    dismissLoading()
                                }
                            }
                        }
                )
        addSubscription(disposable)
    }

    fun getSecondaryClassifyList(goodsClassify: GoodsClassify) {
        checkViewAttached()
        // This list has its own loading flag instead of showLoading, so the full-screen indicator
        // is left alone.
        mRootView?.setLoadingSecondaryClassifyList(true)
        val disposable: Disposable = RetrofitManager.service.productSecondaryClassify(goodsClassify.classifyId)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        object : Consumer<BaseResponse<ArrayList<GoodsClassify>>> {
                            override fun accept(response: BaseResponse<ArrayList<GoodsClassify>>) {
                                mRootView?.apply {
                                    getSecondaryClassifyListSuccess(response.data)
                                    setLoadingSecondaryClassifyList(false)
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                mRootView?.apply {
                                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                                    setLoadingSecondaryClassifyList(false)
                                }
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * A page of 0 is treated as a fresh load: only then is the goods loading flag set and cleared.
     * For example, page 2 changes no indicator on success or on failure.
     */
    fun getGoodsList(firstClassify: GoodsClassify, secondaryClassify: GoodsClassify, brand: Brand?, page: Int) {
        checkViewAttached()
        if (mRootView != null && page == 0) {
            mRootView?.setLoadingGoodsList(true)
        }
        // All five keys are always sent, so the request never omits a filter.
        val map = HashMap<String, String>()
        map["firstClassify"] = firstClassify.classifyId
        map["secondClassify"] = secondaryClassify.classifyId
        // No brand selected is sent as an empty brandId, not as a missing key.
        map["brandId"] = brand?.brandId ?: ""
        map["page"] = page.toString()
        // Page size comes from REQUEST_PAGE_SIZE and does not vary between pages.
        map["size"] = REQUEST_PAGE_SIZE.toString()
        val disposable: Disposable = RetrofitManager.service.searchProduct(map)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        object : Consumer<BaseResponse<PageData<Product>>> {
                            // Runs for every successful page, including later pages, so each
                            // load-more also fetches the brand list again; a failed page fetches
                            // no brands.
                            override fun accept(response: BaseResponse<PageData<Product>>) {
                                mRootView?.apply {
                                    // Copies the page items into a new ArrayList, the type the
                                    // View contract takes.
                                    val list = ArrayList<Product>()
                                    list.addAll(response.data.list)
                                    // hasNextPage from the response becomes the view's hasMore
                                    // flag for deciding on further pages.
                                    getGoodsListSuccess(list, response.data.hasNextPage)
                                    if (page == 0) {
                                        setLoadingGoodsList(false)
                                    }
                                    // Refresh the brands available for the selected classifies
                                    getBrandList(firstClassify,secondaryClassify)
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                mRootView?.apply {
                                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                                    if (page == 0) {
                                        setLoadingGoodsList(false)
                                    }
                                }
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * Classify ids are passed on as nullable values. The only caller, getGoodsList, always
     * supplies both classifies.
     */
    private fun getBrandList(firstClassify: GoodsClassify?, secondaryClassify: GoodsClassify?) {
        checkViewAttached()
        // The brand indicator is toggled on every call, whatever goods page started it.
        mRootView?.setLoadingBrandList(true)
        val disposable: Disposable = RetrofitManager.service.brandList(firstClassify?.classifyId, secondaryClassify?.classifyId)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe(
                        object : Consumer<BaseResponse<ArrayList<Brand>>> {
                            override fun accept(response: BaseResponse<ArrayList<Brand>>) {
                                mRootView?.apply {
                                    getBrandListSuccess(response.data)
                                    setLoadingBrandList(false)
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                mRootView?.apply {
                                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                                    setLoadingBrandList(false)
                                }
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * Contract the fragment implements: one success callback per request and three loading
     * setters. showLoading, dismissLoading and showError are not declared here and are used
     * through IBaseView.
     */
    interface View : IBaseView {
        fun getFirstClassifyListSuccess(data: ArrayList<GoodsClassify>)
        fun getSecondaryClassifyListSuccess(data: ArrayList<GoodsClassify>)
        fun getGoodsListSuccess(data: ArrayList<Product>, hasMore: Boolean)
        fun getBrandListSuccess(data: ArrayList<Brand>)
        fun setLoadingSecondaryClassifyList(isLoading: Boolean)
        fun setLoadingGoodsList(isLoading: Boolean)
        fun setLoadingBrandList(isLoading: Boolean)
    }
}
