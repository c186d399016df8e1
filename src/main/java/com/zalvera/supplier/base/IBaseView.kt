/*
 * Callbacks a presenter uses to toggle loading and report errors.
 */
package com.zalvera.supplier.base

interface IBaseView {
    fun showLoading()

    fun dismissLoading()

    fun showError(errorMsg: String, errorCode: Int)
}
