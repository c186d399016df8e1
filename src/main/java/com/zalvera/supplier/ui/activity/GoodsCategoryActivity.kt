/*
 * Opens the goods category screen with a first-level classification preselected. open puts the
 * GoodsClassify into the intent, initData reads it back, and initView hands it to the
 * CategoryFragment declared in the layout. initView also asks the fragment to show its top-bar
 * back button.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.ui.fragment.CategoryFragment

class GoodsCategoryActivity : BaseActivity() {
    private var mFirstClassify: GoodsClassify? = null
    private lateinit var categoryFragment: CategoryFragment

    override fun start() {
    }

    override fun initData() {
        // The safe cast leaves mFirstClassify null when the extra is missing or of another type.
        mFirstClassify = intent.getSerializableExtra(IntentExtraKey.DATA) as? GoodsClassify
    }

    override fun initView() {
        // This is a hard cast, so the layout must contain a CategoryFragment under
        // R.id.fragmentCategory.
        categoryFragment = supportFragmentManager.findFragmentById(R.id.fragmentCategory) as CategoryFragment
        categoryFragment.showTopBarBackButton()
        categoryFragment.needSelectedTab = mFirstClassify
    }

    override fun layoutId(): Int = R.layout.activity_goods_category

    companion object {
        fun open(context: Context?, firstClassify: GoodsClassify) {
            // A null context returns here without starting anything.
            var intent = Intent(context ?: return, GoodsCategoryActivity::class.java)
            intent.putExtra(IntentExtraKey.DATA, firstClassify)

            context.startActivity(intent)
        }
    }
}
