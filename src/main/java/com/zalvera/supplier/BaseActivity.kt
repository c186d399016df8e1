/*
 * Base for the app's screens. Subclasses give the layout and the three setup hooks. If a subclass
 * sets mLayoutStatusView, that view switches between loading and content. showError reports
 * failures as a short toast. Permission results go to EasyPermissions, which calls back into this
 * activity. The keyboard helpers work on any EditText the subclass passes in.
 */
package com.zalvera.supplier

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.classic.common.MultipleStatusView
import pub.devrel.easypermissions.EasyPermissions

/**
 * Activity基类: onCreate sets layoutId(), then runs initData, initView and start in that order.
 */
abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * 多种状态的 View 的切换
     */
    var mLayoutStatusView: MultipleStatusView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before the hooks, so views looked up in initData or initView
        // already exist.
        setContentView(layoutId())
        initData()
        initView()
        start()
    }

    abstract fun layoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    /**
     * Does nothing until a subclass has set mLayoutStatusView.
     */
    open fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    /** Leaves only the loading state, so an empty or error state a result has just shown stays. */
    open fun dismissLoading() {
        if (mLayoutStatusView?.viewStatus == MultipleStatusView.STATUS_LOADING) mLayoutStatusView?.showContent()
    }

    /**
     * The base shows only the message, through the Context.showToast extension; overrides can also
     * use errorCode.
     */
    open fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    /**
     * 打开软键盘
     */
    fun openKeyBoard(editText: EditText, context: Context) {
        // Focus comes first because showSoftInput acts on the view that has input focus.
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 关闭软键盘
     */
    fun closeKeyBoard(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard of the window the field belongs to, found by its window token; flags
        // 0 asks for no special behaviour.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions sorts the results into granted and denied and calls onPermissionsGranted
        // or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Empty defaults; screens that ask for permissions override these two.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }
}
