/*
 * Shows the user agreement or privacy policy text. `open` puts a type code into the intent,
 * `initData` reads it back, and `initView` picks the title and asks `UserAgreementPresenter` for
 * that document. The presenter calls back `requestSuccess` with HTML, which is rendered into
 * `tv_content`. The presenter is attached when the activity is constructed and detached in
 * `onDestroy`.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Html
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.config.IntentExtraKey
import kotlinx.android.synthetic.main.activity_user_agreement.*

class UserAgreementActivity : BaseActivity(), UserAgreementPresenter.View {

    private var type = TYPE_USER_AGREEMENT

    private var presenter = UserAgreementPresenter()

    init {
        presenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun layoutId(): Int = R.layout.activity_user_agreement

    override fun start() {
    }

    override fun initData() {
        type = intent.getStringExtra(IntentExtraKey.DATA)
    }

    override fun initView() {
        // A type code matching neither constant leaves the title unset but still requests that
        // type.
        if (type == TYPE_USER_AGREEMENT) {
            mTopBar.setTitleText("用户使用协议")
        } else if (type == TYPE_PRIVACY_POLICY) {
            mTopBar.setTitleText("隐私政策")
        }
        // Assigned before `requestData` because the presenter calls `showLoading` right away, and
        // that goes through `mLayoutStatusView`.
        mLayoutStatusView = multipleStatusView
        presenter.requestData(type)
    }

    override fun requestSuccess(content: String) {
        tv_content.text = Html.fromHtml(content)
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    companion object {
        val TYPE_USER_AGREEMENT = "syxy"
        val TYPE_PRIVACY_POLICY = "yszc"

        fun open(context: Context?, type: String) {
            // A null context makes `open` return without starting anything.
            val intent = Intent(context ?: return, UserAgreementActivity::class.java)
            intent.putExtra(IntentExtraKey.DATA, type)
            context.startActivity(intent)
        }
    }
}
