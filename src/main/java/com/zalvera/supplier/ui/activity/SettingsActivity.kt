/*
 * Settings screen that shows the current cache size, clears the cache on tap and shows the new
 * figure, opens the about page, lets the user choose between the user agreement and the privacy
 * policy, and logs out before opening the login screen.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.ui.dialog.UserAgreementTypeDialog
import com.zalvera.supplier.utils.CacheUtil
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_settings
    }

    override fun initData() {
    }

    override fun initView() {
        // The size is read once when the view is set up and read again after clearing, so the
        // label only changes through the clear action.
        tv_cache_value.text=CacheUtil.getTotalCacheSize(this)

        ll_clear_cache.setOnClickListener {
            CacheUtil.clearAllCache(this)
            tv_cache_value.text=CacheUtil.getTotalCacheSize(this)
        }

        ll_about_us.setOnClickListener {
            AboutUsActivity.open(this)
        }

        ll_agreement.setOnClickListener {
            val chooseDialog = UserAgreementTypeDialog(this)
            // Both choices open the same activity and differ only in the type constant passed to
            // it.
            chooseDialog.setOnSelectedListener(object : UserAgreementTypeDialog.OnSelectedListener{
                override fun onClickedUserAgreement() {
                    UserAgreementActivity.open(this@SettingsActivity, UserAgreementActivity.TYPE_USER_AGREEMENT)
                }

                override fun onClickedPrivacy() {
                    UserAgreementActivity.open(this@SettingsActivity, UserAgreementActivity.TYPE_PRIVACY_POLICY)
                }

            })
            chooseDialog.show()
        }


        btn_logout.setOnClickListener {
            // Logout runs before the login screen is opened.
            CommonData.logout()
            LoginActivity.open(this)
        }

    }

    override fun start() {
    }



    companion object {

        /**
         * A null context makes this a no-op, since open returns before building the intent.
         */
        fun open(context: Context?) {
            val intent = Intent(context ?: return, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

}
