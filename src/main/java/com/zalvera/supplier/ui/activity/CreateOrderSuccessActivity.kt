/*
 * Shows the confirmation screen after an order is created. It reads the order id from the
 * launching intent, asks OrderPresenter for the order's details, and draws the amount and payment
 * description once they arrive. The presenter is attached at construction and detached in
 * onDestroy, and its loadOrderDetailSuccess callback stores the Order and redraws. One button
 * returns to MainActivity after posting a tab-change event, and the other opens the order detail
 * page once an order is loaded.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.bean.Order
import com.zalvera.supplier.color
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.eventbus.ChangeTabEvent
import com.zalvera.supplier.getSp
import com.zalvera.supplier.round
import com.zalvera.supplier.ui.presenter.OrderPresenter
import kotlinx.android.synthetic.main.activity_create_order_success.*
import org.greenrobot.eventbus.EventBus

class CreateOrderSuccessActivity : BaseActivity(), OrderPresenter.View {
    private var orderId: String? = null
    private var order: Order? = null
    private var mPresenter: OrderPresenter = OrderPresenter()

    init {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun start() {
    }

    override fun initData() {
        orderId = intent.getStringExtra(IntentExtraKey.DATA)
        // If the intent carries no id, no request is made and the screen keeps its layout
        // defaults.
        orderId?.let { mPresenter.orderDetail(it) }
    }

    override fun initView() {
        var spannableString = SpannableStringBuilder(tvHint.text)
        // Colours characters 0 to 4 of the layout's hint text red, so that text must be at least
        // five characters long.
        spannableString.setSpan(ForegroundColorSpan(color(R.color.red)),0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvHint.text = spannableString


        btnBackHome.setOnClickListener {
            // This is posted with tab index 0 before MainActivity opens, so EventBus subscribers
            // can switch tabs.
            EventBus.getDefault().post(ChangeTabEvent(0))
            MainActivity.open(this)
        }
        btnOrderDetail.setOnClickListener {
            // Does nothing until loadOrderDetailSuccess has stored an order.
            order?.run { OrderDetailActivity.open(this@CreateOrderSuccessActivity, this) }
        }
        // Draws nothing while order is still null; loadOrderDetailSuccess calls this again once
        // the order arrives.
        updateContent()
    }

    private fun updateContent() {
        order?.run {
            var priceText = "¥" + this.money.round(2)
            var spannableString = SpannableStringBuilder(priceText)
            spannableString.setSpan(AbsoluteSizeSpan(getSp(13)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Example: if round(2) gives "12.50", priceText is "¥12.50". The symbol gets 13sp,
            // indexes 1 to 3 ("12.") get 18sp, and indexes 3 to 5 (".50") get 13sp.
            spannableString.setSpan(AbsoluteSizeSpan(getSp(18)), 1, priceText.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(getSp(13)), priceText.length - 3, priceText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            tvPrice.text = spannableString
            tvPriceHint.text = this.payTypeDescription
        }
    }

    override fun layoutId(): Int = R.layout.activity_create_order_success

    override fun loadOrderDetailSuccess(data: Order) {
        order = data
        updateContent()
    }

    companion object {
        fun open(context: Context?,orderId: String) {
            var intent = Intent(context ?: return, CreateOrderSuccessActivity::class.java)
            intent.putExtra(IntentExtraKey.DATA, orderId)
            context.startActivity(intent)
        }
    }
}
