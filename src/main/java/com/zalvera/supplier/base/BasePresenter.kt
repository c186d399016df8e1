/*
 * Subclasses call checkViewAttached before a request and register each subscription with
 * addSubscription. Results go to the view through mRootView, which is null after detachView.
 */
package com.zalvera.supplier.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Presenter基类: holds the view between attachView and detachView; detachView disposes every
 * subscription added.
 */
open class BasePresenter<V : IBaseView> : IPresenter<V> {

    var mRootView: V? = null
        private set

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(mRootView: V) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
        // clear() disposes the subscriptions but keeps the container usable, so the presenter can
        // be attached again.
        compositeDisposable.clear()
    }

    private val isViewAttached: Boolean
        get() = mRootView != null

    fun checkViewAttached() {
        if (!isViewAttached) throw IllegalStateException("Please call attachView(view) before requesting data")
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }
}
