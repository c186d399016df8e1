package com.zalvera.supplier.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.classic.common.MultipleStatusView
import com.zalvera.supplier.showToast

/**
 * Fragment基类: initView runs once the view exists; lazyLoad runs the first time the fragment is
 * visible after that (pager page selected or not hidden).
 */
abstract class BaseFragment : Fragment() {

    private var isViewPrepare = false
    /**
     * lazyLoad runs at most once per fragment instance.
     */
    private var hasLoadData = false

    /**
     * 多种状态的 View 的切换
     */
    var mLayoutStatusView: MultipleStatusView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true
        initView()
        // A hidden fragment gets its bar once it is shown, in onHiddenChanged.
        if (!isHidden) initImmersionBar()
        lazyLoadDataIfPrepared()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the view exists; the load then waits for onViewCreated.
        if (isVisibleToUser) lazyLoadDataIfPrepared()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initImmersionBar()
            lazyLoadDataIfPrepared()
        }
    }

    private fun lazyLoadDataIfPrepared() {
        // userVisibleHint stays true outside a pager, so such fragments load as soon as the view
        // exists unless hidden.
        if (isViewPrepare && !hasLoadData && userVisibleHint && !isHidden) {
            // Set before lazyLoad, so a call that re-enters here can't start a second load.
            hasLoadData = true
            lazyLoad()
        }
    }

    /**
     * The view from onCreateView; throws when there is none (not in the support library 28)
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()

    /**
     * 状态栏样式, applied whenever the fragment is shown
     */
    open fun initImmersionBar() {
    }

    open fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    /** Leaves only the loading state, so an empty or error state a result has just shown stays. */
    open fun dismissLoading() {
        if (mLayoutStatusView?.viewStatus == MultipleStatusView.STATUS_LOADING) mLayoutStatusView?.showContent()
    }

    open fun showError(errorMsg: String, errorCode: Int) {
        // Only toasts the message; errorCode is for subclasses.
        showToast(errorMsg)
    }
}
