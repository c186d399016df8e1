/*
 * Shows a fixed version label and, when CommonData.aboutUsInfo is set, fills the customer-service
 * WeChat, email and phone views from it.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.config.CommonData
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    // Safe to call with a null context: open returns before building the intent, so nothing
    // opens.
    companion object {
        fun open(context: Context?) {
            val intent = Intent(context ?: return, AboutUsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_about_us

    override fun initView() {
        // The version text is a literal string, so it has to be edited by hand to change what the
        // screen shows.
        tvVersion.text = "当前版本：1.2.3"

        // When aboutUsInfo is null the three contact views keep whatever text the layout gives
        // them.
        CommonData.aboutUsInfo?.let {
            tvWechat.text = "客服微信：${it.informationWechat}"
            tvEmail.text = "客服邮箱：${it.informationEmail}"
            tvPhone.text = "客服电话：${it.informationPhone}"
        }
    }

    override fun initData() {

    }

    override fun start() {

    }
}
