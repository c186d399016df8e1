/*
 * Shows a barcode that matched no goods, using the empty state of a status layout, with buttons to
 * scan again or to open search. initData reads the code from the intent extra, and initView writes
 * it into the label, so initData must run before initView. A null code leaves only the label
 * prefix.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.classic.common.MultipleStatusView
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.config.IntentExtraKey
import com.gyf.immersionbar.ImmersionBar

class ScannerResultActivity : BaseActivity() {
    private var barCode: String? = null
    override fun start() {

    }

    override fun initData() {
        barCode = intent.getStringExtra(IntentExtraKey.DATA)
    }

    override fun layoutId(): Int {
        return R.layout.activity_scanner_result
    }

    override fun initView() {

        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        // mLayoutStatusView is inherited. showEmpty runs first, then tv_barcode and btnToScan are
        // looked up inside that layout.
        mLayoutStatusView = findViewById<MultipleStatusView>(R.id.multipleStatusView)
        mLayoutStatusView?.showEmpty()
        mLayoutStatusView?.findViewById<TextView>(R.id.tv_barcode)?.let {
            it.text = "商品条码："+(barCode?:"")
        }
        val btnSubmit = mLayoutStatusView?.findViewById<com.zalvera.supplier.component.Button>(R.id.btnToScan)
        btnSubmit?.visibility = View.VISIBLE
        // Opens a new scanner without finishing this screen.
        btnSubmit?.setOnClickListener {
            ScannerActivity.open(this@ScannerResultActivity)
        }

        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            SearchActivity.open(this)
        }
        findViewById<ImageView>(R.id.ivScan).setOnClickListener {
            // Same action as the empty-state button.
            ScannerActivity.open(this@ScannerResultActivity)
        }
    }

    companion object {
        /**
         * Stores the code under IntentExtraKey.DATA, the key initData reads.
         */
        fun open(context: Context?, barCode: String) {
            val intent = Intent(context ?: return, ScannerResultActivity::class.java)
            intent.putExtra(IntentExtraKey.DATA, barCode)
            context.startActivity(intent)
        }
    }
}
