/*
 * Serves the search screen with two requests: paged product search by keyword and keyword
 * suggestions. Both check that a view is attached, run on io and deliver on main, pass the
 * response through ResponseFilter, and call the view only if it is still attached. The suggestion
 * request also cancels the previous one, so results from stale keywords never reach the view.
 */
package com.zalvera.supplier.ui.activity

import com.zalvera.supplier.base.BasePresenter
import com.zalvera.supplier.base.IBaseView
import com.zalvera.supplier.bean.GoodsName
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.config.REQUEST_PAGE_SIZE
import com.zalvera.supplier.network.ResponseFilter
import com.zalvera.supplier.network.RetrofitManager
import com.zalvera.supplier.network.exception.ExceptionHandle
import com.zalvera.supplier.scheduler.SchedulerUtils
import io.reactivex.disposables.Disposable

class SearchActivityPresenter : BasePresenter<SearchActivityPresenter.View>() {

    interface View: IBaseView{
        fun searchSuccess(data:ArrayList<Product>)

        fun loadKeywordListSuccess(data: ArrayList<GoodsName>)
    }

    /**
     * Shows loading and sends searchName, page and a fixed size as strings; keyword "tea" with
     * pageId 2 gives page "2" and size REQUEST_PAGE_SIZE.
     */
    fun searchGoods(keyword: String, pageId: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val map = hashMapOf<String, String>()
        map["searchName"] = keyword
        map["page"] = pageId.toString()
        map["size"] = REQUEST_PAGE_SIZE.toString()
        val disposable = RetrofitManager.service.searchProduct(map)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({response ->
                    mRootView?.run {

                        val products = arrayListOf<Product>()
                        // The whole page is copied into a new ArrayList, so an empty page reaches
                        // the view as an empty list.
                        products.addAll(response.data.list)

                        searchSuccess(products)

                        dismissLoading()
                    }

                }) { e ->
                    mRootView?.run {
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                }
        addSubscription(disposable)
    }

    // The suggestion lookup in flight, dropped once a newer one starts so only its answer shows
    private var keywordLookup: Disposable? = null

    fun searchKeyword(keyword: String) {
        checkViewAttached()
        // Typing "t" and then "te" drops the "t" request, so only the "te" suggestions arrive.
        keywordLookup?.dispose()
        val disposable = RetrofitManager.service.keywordList(keyword)
                .compose(SchedulerUtils.ioToMain())
                .map(ResponseFilter())
                .subscribe({response ->
                    mRootView?.run {
                        loadKeywordListSuccess(response.data)
                        dismissLoading()
                    }

                }) { e ->
                    mRootView?.run {
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        dismissLoading()
                    }
                }
        // Kept so that the next call can cancel it; the composite in BasePresenter also holds it.
        keywordLookup = disposable
        addSubscription(disposable)
    }
}
