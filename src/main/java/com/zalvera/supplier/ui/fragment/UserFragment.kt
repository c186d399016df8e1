/*
 * Builds the user tab: it shows the store name and avatar, puts badge counts on two order
 * shortcuts, and sends each tap to an order list, store detail, settings, feedback or a dialler
 * confirmation. The presenter is attached and the EventBus subscription made when the fragment is
 * constructed, and both are undone in onDestroy. initView wires the listeners and then calls
 * autoRefresh, whose refresh listener asks the presenter for user info. The presenter reports back
 * through the View callbacks, and each success callback ends the refresh. Becoming visible again
 * and an avatar upload event both trigger a reload.
 */
package com.zalvera.supplier.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.zalvera.supplier.R
import com.zalvera.supplier.base.BaseFragment
import com.zalvera.supplier.bean.AboutUsBean
import com.zalvera.supplier.bean.StoreBean
import com.zalvera.supplier.bean.UserBean
import com.zalvera.supplier.eventbus.UploadAvatarSuccess
import com.zalvera.supplier.extension.setBadgeNumber
import com.zalvera.supplier.extension.setImage
import com.zalvera.supplier.ui.activity.FeedbackActivity
import com.zalvera.supplier.ui.activity.MyOrderActivity
import com.zalvera.supplier.ui.activity.SettingsActivity
import com.zalvera.supplier.ui.activity.StoreDetailActivity
import com.zalvera.supplier.ui.dialog.ConfirmDialog
import com.zalvera.supplier.ui.presenter.UserPresenter
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.fragment_user.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserFragment : BaseFragment(), UserPresenter.View {
    companion object {
        /**
         * The title parameter is not stored, so the arguments bundle stays empty.
         */
        fun getInstance(title: String): UserFragment {
            return UserFragment().apply {
                arguments = Bundle()
            }
        }
    }

    private var mPresenter = UserPresenter()

    /**
     * Registration runs before any view exists, so event handlers must tolerate missing views;
     * onDestroy reverses both steps.
     */
    init {
        EventBus.getDefault().register(this)
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            barColor("#051D42")
            init()
        }
    }

    override fun initView() {
        // Each order shortcut passes its own index, from 0 to 3, to MyOrderActivity.open.
        ll_ongoing.setOnClickListener { MyOrderActivity.open(context, 0) }
        ll_wait_pay.setOnClickListener { MyOrderActivity.open(context, 1) }
        ll_done.setOnClickListener { MyOrderActivity.open(context, 2) }
        ll_all.setOnClickListener { MyOrderActivity.open(context, 3) }
        ll_store.setOnClickListener { StoreDetailActivity.open(context) }
        ll_setting.setOnClickListener { SettingsActivity.open(context) }
        ll_feedback.setOnClickListener { FeedbackActivity.open(context) }
        ll_customer_service.setOnClickListener {
            // With no attached context the tap does nothing and no dialog is shown.
            context?.let {
                ConfirmDialog(
                    it, "提示", "确定呼叫客服？",
                    object : ConfirmDialog.ConfirmDialogOnClickListener {
                        override fun onConfirm(dialog: ConfirmDialog) {
                            // ACTION_DIAL only opens the dialler with the number filled in; the
                            // user still places the call.
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data = Uri.parse("tel:" + getString(R.string.customer_service_phone_number))
                            intent.data = data
                            startActivity(intent)
                        }

                        override fun onCancel(dialog: ConfirmDialog) {
                        }
                    }).show()
            }
        }
        mRefreshLayout.setOnRefreshListener {
            mPresenter.loadUserInfo()
        }
        // Starts the first load as soon as the view is built, through the refresh listener above.
        mRefreshLayout.autoRefresh()
    }


    override fun lazyLoad() {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Under show/hide tab switching, this reloads data each time the tab becomes visible
        // again.
        if (!hidden) {
            mPresenter.loadUserInfo()
        }
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun loadAboutUsInfoSuccess(info: AboutUsBean) {

    }

    override fun loadStoreInfoSuccess(store: StoreBean) {
        // Both success callbacks end the refresh, so whichever arrives stops the indicator.
        mRefreshLayout.finishRefresh()
        tv_name.text = store.shopName
        riv_avatar.setImage(activity, store.userImage)
    }

    override fun loadUserInfoSuccess(user: UserBean) {
        mRefreshLayout.finishRefresh()
        // Badge counts come from jxzNum and djsNum on the two shortcuts; the other shortcuts get
        // no badge.
        ll_ongoing.setBadgeNumber(context, user.jxzNum, 8f, 8f)
        ll_wait_pay.setBadgeNumber(context, user.djsNum, 8f, 8f)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UploadAvatarSuccess) {
        // Without a view there is nothing to refresh; initView refreshes when it is built.
        mRefreshLayout?.autoRefresh()
    }
}
