/*
 * Fetches the home screen's data for an attached view and pages through recommended goods.
 * loadHomeData runs five requests one after another: banners of type 1, banners of type 2,
 * first-level classifications, recommended brands, then page 1 of recommended goods. Each result
 * is passed to the view on the main thread before the next request starts. pageId is shared:
 * loadHomeData resets it and loadMore advances it.
 */
package com.zalvera.supplier.ui.fragment

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.bean.RecommendBrand
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils

import io.reactivex.schedulers.Schedulers

class HomeFragmentPresenter : BasePresenter<HomeFragmentPresenter.View>() {

    /**
     * Last page of recommended goods delivered to the view, starting at 1.
     */
    private var pageId = 1

    fun loadHomeData() {
        checkViewAttached()

        // Each flatMap runs on the main thread after ioToMain and then starts its next request on
        // io. Any failure ends the chain, so later requests and callbacks never run and only
        // showError is called.
        val disposable = RetrofitManager.service.homeBannerList(1)
                .map(ResponseFilter())
                .compose(SchedulerUtils.ioToMain())
                .flatMap {
                    mRootView?.loadBannerListSuccess(1, it.data)
                    RetrofitManager.service.homeBannerList(2)
                            .subscribeOn(Schedulers.io())
                }
                .map(ResponseFilter())
                .compose(SchedulerUtils.ioToMain())
                .flatMap {
                    mRootView?.loadBannerListSuccess(2, it.data)
                    RetrofitManager.service.productFirstClassify().subscribeOn(Schedulers.io())
                }
                .map(ResponseFilter())
                .compose(SchedulerUtils.ioToMain())
                .flatMap {
                    mRootView?.loadGoodsClassifySuccess(it.data)
                    RetrofitManager.service.homeRecommendBrand().subscribeOn(Schedulers.io())
                }
                .map(ResponseFilter())
                .compose(SchedulerUtils.ioToMain())
                .flatMap {
                    mRootView?.loadBrandListSuccess(it.data)
                    // Resets paging on a reload. For example, after loadMore has reached page 3,
                    // reloading fetches page 1 again, and the next loadMore asks for page 2.
                    pageId = 1
                    RetrofitManager.service.homeRecommendGoods(pageId)
                            .subscribeOn(Schedulers.io())
                }
                .map(ResponseFilter())
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    mRootView?.loadRecommendGoodsSuccess(it.data)
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }


    fun loadMore() {
        val disposable = RetrofitManager.service.homeRecommendGoods(pageId+1)
                .subscribeOn(Schedulers.io())
                .map(ResponseFilter())
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    mRootView?.apply {
                        // An empty page leaves pageId unchanged, so the same page number is
                        // requested again. For example, if pageId is 3 and page 4 comes back
                        // empty, the next call still asks for page 4. With no view attached,
                        // pageId does not move.
                        if (it.data.isNotEmpty()) pageId++
                        loadMoreSuccess(it.data)
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }

    fun requestDeliveryInfo() {
        val disposable = RetrofitManager.service.deliveryInfo()
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({
                    // The result goes to the shared CommonData rather than to the view. Only an
                    // error reaches the view.
                    CommonData.deliveryInfo = it.data
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        addSubscription(disposable)
    }


    /**
     * Callbacks the presenter uses to hand each request's data to the screen.
     */
    interface View : IBaseView {

        fun loadBannerListSuccess(type: Int, data: ArrayList<Banner>)

        fun loadGoodsClassifySuccess(data: ArrayList<GoodsClassify>)

        fun loadBrandListSuccess(data: ArrayList<RecommendBrand>)

        fun loadRecommendGoodsSuccess(data: ArrayList<Product>)

        fun loadMoreSuccess(data: ArrayList<Product>)
    }

}
