/*
 * Presenter lifecycle: attachView binds a view of type V, detachView releases it.
 */
package com.zalvera.supplier.base

interface IPresenter<V : IBaseView> {

    fun attachView(mRootView: V)

    fun detachView()

}
