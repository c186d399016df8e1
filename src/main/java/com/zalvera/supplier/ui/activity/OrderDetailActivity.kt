/*
 * Shows the detail screen for one order. open() passes the order as an intent extra, and initView
 * draws it at once, then starts a refresh that asks OrderPresenter for current detail by orderId.
 * The presenter answers through loadOrderDetailSuccess, which swaps in the new order and redraws
 * through updateContent. Cancelling goes through a confirm dialog and the presenter, then
 * cancelOrderSuccess triggers another refresh. The presenter is attached when the activity is
 * constructed and detached in onDestroy.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.Order
import com.zalvera.supplier.color
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.showToast
import com.zalvera.supplier.ui.dialog.ConfirmDialog
import com.zalvera.supplier.ui.dialog.GoodsListDialog
import com.zalvera.supplier.ui.presenter.OrderPresenter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity(), OrderPresenter.View {
    override fun dismissLoading() {

    }

    override fun start() {

    }


    override fun showLoading() {

    }

    override fun initData() {

    }

    // The order on screen. It is first read from the intent and then replaced by each successful
    // detail load. Click handlers and updateContent all read it.
    private var order: Order? = null

    private var mPresenter = OrderPresenter()

    // Runs in the instance initializer, so the view is attached before any lifecycle callback. It
    // is paired with detachView in onDestroy.
    init {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    // Assigned in initView before the first updateContent call, which relies on it for
    // notifyDataSetChanged.
    private lateinit var mImageAdapter: BaseQuickAdapter<String, SuperViewHolder>

    // The same list instance backs the adapter, so updateContent refills it in place and then
    // notifies the adapter.
    private val imageUrlList = ArrayList<String>()


    companion object {
        // Does nothing when context is null. The order travels as a Serializable extra, matching
        // getSerializableExtra in initView.
        fun open(context: Context?, order: Order) {
            val intent = Intent(context ?: return, OrderDetailActivity::class.java)
            intent.putExtra(IntentExtraKey.DATA, order)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        order = intent.getSerializableExtra(IntentExtraKey.DATA) as Order

        // Each pull-to-refresh requests detail for the current orderId. The result comes back
        // through loadOrderDetailSuccess.
        mRefreshLayout.setOnRefreshListener {
            mPresenter.orderDetail(order!!.orderId)
        }

        // A row without wrapping keeps the thumbnails on one line. updateContent caps them at
        // four.
        val manager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.NOWRAP)
        rv_goods.layoutManager = manager

        mImageAdapter = object : BaseQuickAdapter<String, SuperViewHolder>(R.layout.item_order_picture, imageUrlList) {
            override fun convert(helper: SuperViewHolder, item: String) {
                helper.setImage(R.id.iv_picture, item)
            }
        }
        rv_goods.adapter = mImageAdapter


        // On finger-up, a tap on the thumbnail strip is forwarded as a click on ll_goods_info, so
        // it also opens the goods list. Returning false leaves the touch to the RecyclerView's own
        // handling.
        rv_goods.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                ll_goods_info.performClick()
            }
            false
        }


        ll_goods_info.setOnClickListener {
            order?.let {
                GoodsListDialog(this, it.cartGoodsList).show()
            }
        }


        btn_cancel_order.setOnClickListener {
            // Confirming asks the presenter to cancel. Success arrives in cancelOrderSuccess.
            // Dismissing the dialog does nothing.
            ConfirmDialog(this, "提示", "确定取消这个订单吗？", object : ConfirmDialog.ConfirmDialogOnClickListener {
                override fun onConfirm(dialog: ConfirmDialog) {
                    mPresenter.cancelOrder(order!!.orderId)
                }

                override fun onCancel(dialog: ConfirmDialog) {
                }
            }).show()
        }

        btn_customer_service.setOnClickListener {
            ConfirmDialog(this, "提示", "确定呼叫客服？", object : ConfirmDialog.ConfirmDialogOnClickListener {
                override fun onConfirm(dialog: ConfirmDialog) {
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:${getString(R.string.customer_service_phone_number)}")
                    intent.data = data
                    startActivity(intent)
                }

                override fun onCancel(dialog: ConfirmDialog) {
                }
            }).show()
        }

        // Starts the refresh wired above, fetching current detail while the intent's copy is
        // shown.
        mRefreshLayout.autoRefresh()

        // Draws the order from the intent right away, so the screen is filled before the request
        // returns.
        updateContent()
    }

    private fun updateContent() {
        order?.let { order ->
            tv_status.text = "订单状态：${order.orderStatusDescription}"

            // All five steps are reset to the normal look first, because this method runs again
            // after every reload and an old highlight would otherwise remain.
            tv_order_status_1.setTextColor(color(R.color.text_3))
            iv_order_status_1.setImageResource(R.mipmap.order_status_1_normal)

            tv_order_status_2.setTextColor(color(R.color.text_3))
            iv_order_status_2.setImageResource(R.mipmap.order_status_2_normal)

            tv_order_status_3.setTextColor(color(R.color.text_3))
            iv_order_status_3.setImageResource(R.mipmap.order_status_3_normal)

            tv_order_status_4.setTextColor(color(R.color.text_3))
            iv_order_status_4.setImageResource(R.mipmap.order_status_4_normal)

            tv_order_status_5.setTextColor(color(R.color.text_3))
            iv_order_status_5.setImageResource(R.mipmap.order_status_5_normal)

            // Only postWay 0 and 1 set the step labels and the pickup or receipt section. Any
            // other value leaves them as they already are.
            when (order.postWay) {
                0 -> {
                    //自取
                    tv_order_status_3.text = "待取货"
                    tv_order_status_4.text = "已取货"
                    tvUpdateTimeTitle.text = "提货时间"
                    llPickUpInfo.visibility = View.VISIBLE
                    llReceiptInfo.visibility = View.GONE

                }
                1->{
                    //配送
                    tv_order_status_3.text = "配送中"
                    tv_order_status_4.text = "已收货"
                    tvUpdateTimeTitle.text = "收货时间"
                    llPickUpInfo.visibility = View.GONE
                    llReceiptInfo.visibility = View.VISIBLE
                }
            }
            // Both time rows start hidden, and each status branch reveals only the rows it needs.
            llUpdateTime.visibility = View.GONE
            llDoneTime.visibility = View.GONE
            // Example: orderStatus 3 turns step 4 red, hides the cancel button and shows
            // deliveryTime under the title chosen by postWay. Status 5 highlights no step and
            // retitles that row to the cancel time with cancelTime. Status 0 does not touch the
            // cancel button's visibility.
            when (order.orderStatus) {
                0 -> {
                    tv_order_status_1.setTextColor(color(R.color.red))
                    iv_order_status_1.setImageResource(R.mipmap.order_status_1_selected)

                }
                1 -> {
                    tv_order_status_2.setTextColor(color(R.color.red))
                    iv_order_status_2.setImageResource(R.mipmap.order_status_2_selected)
                    btn_cancel_order.visibility = View.GONE
                }
                2 -> {
                    tv_order_status_3.setTextColor(color(R.color.red))
                    iv_order_status_3.setImageResource(R.mipmap.order_status_3_selected)
                    btn_cancel_order.visibility = View.GONE
                }
                3 -> {
                    tv_order_status_4.setTextColor(color(R.color.red))
                    iv_order_status_4.setImageResource(R.mipmap.order_status_4_selected)
                    btn_cancel_order.visibility = View.GONE
                    llUpdateTime.visibility = View.VISIBLE
                    tvUpdateTimeValue.text = order.deliveryTime
                }
                4 -> {
                    tv_order_status_5.setTextColor(color(R.color.red))
                    iv_order_status_5.setImageResource(R.mipmap.order_status_5_selected)
                    btn_cancel_order.visibility = View.GONE
                    llUpdateTime.visibility = View.VISIBLE
                    llDoneTime.visibility = View.VISIBLE
                    tvUpdateTimeValue.text = order.deliveryTime
                }
                5 -> {
                    btn_cancel_order.visibility = View.GONE
                    llUpdateTime.visibility = View.VISIBLE
                    tvUpdateTimeTitle.text = "取消时间"
                    tvUpdateTimeValue.text = order.cancelTime
                }
            }


            tv_name.text = "收货人：${order.consigneeName ?: ""}        ${order.consigneeMobile ?: ""}"
            tv_address.text = "收货地址：${order.address ?: ""}"
            // The same address field fills both the receipt line and the pickup line. Only the one
            // matching postWay is visible.
            tvPickUpAddress.text = "${order.address ?: ""}"

            imageUrlList.clear()
            // Takes at most the first four small picture URLs, in orderDetailVOS order.
            imageUrlList.addAll(order.orderDetailVOS.map {
                it.goodsSmallPictureUrl
            }.take(4))

            mImageAdapter.notifyDataSetChanged()


            tv_count.text = "共${order.goodsNum}项商品"
            tv_order_code.text = order.orderNum
            tvCreateTimeValue.text = order.createTime

            // Always filled, but its row is visible only for orderStatus 4.
            tvDoneTimeValue.text = order.settleTime

            tv_shipping_method.text = order.shippingMethodDescription

            tv_price.text = "¥${order.money}"

            tv_pay_method.text = order.payTypeDescription
            if (order.isPaid) {
                tv_pay_status.text = "已结算（${order.payMethodDescription}）"
            } else {
                tv_pay_status.text = "未结算"
            }

            // Cancelled or paid orders switch the pay status colour to text_1. Otherwise this code
            // sets no colour.
            if (order.orderStatus == 5 || order.isPaid) {
                tv_pay_status.setTextColor(color(R.color.text_1))
            }
            tv_note.text = order.remark
            // A null or empty remark hides the whole note row.
            llNote.visibility = if (order.remark.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }


        }


    }

    override fun layoutId(): Int = R.layout.activity_order_detail

    // Replaces the order, stops the refresh indicator, then redraws all fields from the new data.
    override fun loadOrderDetailSuccess(data: Order) {
        order = data
        mRefreshLayout.finishRefresh()
        updateContent()
    }

    // Refreshing pulls the updated status, which then hides the cancel button through
    // updateContent.
    override fun cancelOrderSuccess() {
        showToast("订单已取消")
        mRefreshLayout.autoRefresh()
    }
}
