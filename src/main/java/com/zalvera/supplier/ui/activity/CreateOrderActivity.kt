/*
 * Runs checkout for the cart's valid goods: the user picks delivery or pickup, sees the recipient
 * or warehouse details, a strip of goods pictures and the total, then submits the order. Both
 * presenters are attached in the init block, and initData asks for store and warehouse info. Their
 * success callbacks save the result and call updateContent, which redraws the whole screen from
 * the current fields. The shipping dialog writes the chosen day and time back through its
 * listener. commitOrder checks the choice and the store before calling createOrder, and onDestroy
 * detaches both presenters.
 */
package com.zalvera.supplier.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.round
import com.zalvera.supplier.showToast
import com.zalvera.supplier.R
import com.zalvera.supplier.base.SuperViewHolder
import com.zalvera.supplier.bean.DeliveryTime
import com.zalvera.supplier.bean.StoreBean
import com.zalvera.supplier.bean.Warehouse
import com.zalvera.supplier.config.CartManager
import com.zalvera.supplier.config.IntentExtraKey
import com.zalvera.supplier.ui.activity.ShippingMethod.DELIVERY
import com.zalvera.supplier.ui.activity.ShippingMethod.PICKUP
import com.zalvera.supplier.ui.dialog.GoodsListDialog
import com.zalvera.supplier.ui.dialog.ShippingMethodDialog
import com.zalvera.supplier.ui.presenter.OrderPresenter
import com.zalvera.supplier.utils.CalendarUtils
import com.zalvera.supplier.utils.CalendarUtils.Day
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

import kotlinx.android.synthetic.main.activity_create_order.*

class CreateOrderActivity : BaseActivity(), CreateOrderActivityPresenter.View, OrderPresenter.View {

    companion object {
        /**
         * Does nothing when context is null; the ShippingMethod travels as a serializable extra
         * under IntentExtraKey.DATA.
         */
        fun open(context: Context?, type: ShippingMethod) {
            val intent = Intent(context ?: return, CreateOrderActivity::class.java)
            intent.putExtra(IntentExtraKey.DATA, type)
            context.startActivity(intent)
        }
    }

    private val mPresenter = CreateOrderActivityPresenter()
    private var mStore: StoreBean? = null
    // The adapter is built over this same list, so updateContent refills it in place instead of
    // replacing it.
    private val mShowImageList = ArrayList<String>()
    private lateinit var mAdapter: BaseQuickAdapter<String, SuperViewHolder>

    private var mShippingMethod: ShippingMethod = DELIVERY
    internal var deliveryTime: DeliveryTime? = null
    // Starts at tomorrow, so delivery always has a day and only its time slot can be missing.
    private var deliveryDay: Day = CalendarUtils.tomorrow
    internal var mWarehouse: Warehouse? = null
    internal var pickUpDay: Day? = null

    override fun initData() {
        // The cast is to a nullable type, so a missing extra falls back to DELIVERY instead of
        // throwing.
        mShippingMethod = intent.getSerializableExtra(IntentExtraKey.DATA) as ShippingMethod?
                ?: DELIVERY
        mPresenter.requestStoreInfo()
        mPresenter.requestWarehouseInfo()
    }

    override fun initView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        llShippingMethod.setOnClickListener {
            // A null deliveryId also covers the case where warehouse info has not arrived yet,
            // which makes the later mWarehouse!! hold.
            if (mWarehouse?.deliveryId == null) {
                showToast("加载配送信息失败")
                return@setOnClickListener
            }
            val dialog = ShippingMethodDialog(this, mShippingMethod, deliveryDay, deliveryTime,
                    pickUpDay, mWarehouse!!)
            dialog.listener = object : ShippingMethodDialog.OnConfirmListener {
                override fun onConfirmDelivery(day: Day, time: DeliveryTime) {
                    mShippingMethod = DELIVERY
                    deliveryDay = day
                    deliveryTime = time
                    updateContent()
                }

                override fun onConfirmPickUp(day: Day) {
                    // Delivery and pickup choices live in separate fields, so switching method
                    // keeps the other method's earlier selection.
                    mShippingMethod = ShippingMethod.PICKUP
                    pickUpDay = day
                    updateContent()
                }
            }
            dialog.show()
        }
        setupGoodsRecyclerView()
        btnCommit.setOnClickListener { commitOrder() }
        // Must run after setupGoodsRecyclerView, because updateContent touches the lateinit
        // mAdapter.
        updateContent()
    }

    @SuppressLint("SetTextI18n")
    internal fun updateContent() {
        when (mShippingMethod) {
            DELIVERY -> {
                mStore?.let { store ->
                    tvRecipientName.text = "收货人：${store.userName}          ${store.userPhone}"
                    tvRecipientAddress.text = "收货地址：${store.userAddress}"
                }
                llRecipient.visibility = View.VISIBLE
                llPickUp.visibility = View.GONE
                // With no time slot, both ends print as empty strings, giving text like
                // "预计<date>（<description>）-送达".
                tvShippingDate.text = "预计${deliveryDay.date}（${deliveryDay.description}）${deliveryTime?.timeStart
                        ?: ""}-${deliveryTime?.timeEnd ?: ""}送达"
                tvPayMethod.text = "收货时付款"
            }
            PICKUP -> {
                mWarehouse?.let { warehouse ->
                    tvPickUpAddress.text = warehouse.deliveryAddress
                    tvPickUpMobile.text = warehouse.mobile
                }
                llRecipient.visibility = View.GONE
                llPickUp.visibility = View.VISIBLE

                // This placeholder stays only while pickUpDay is null; otherwise the next block
                // replaces it.
                tvShippingDate.text = "请选择提货时间"
                pickUpDay?.let {
                    tvShippingDate.text = "提货时间${it.date}"
                }
                tvPayMethod.text = "取货时付款"
            }
        }

        // Preview at most four goods pictures
        val goodsList = CartManager.validCartGoodsList()
        val images = goodsList.map { it.goodsSmallPictureUrl }
        mShowImageList.clear()
        if (images.isNotEmpty()) {
            // With 6 pictures subList(0, 4) keeps the first four; with 3 pictures min gives 3 and
            // all are kept.
            mShowImageList.addAll(images.subList(0, Math.min(images.size, 4)))
        }
        mAdapter.notifyDataSetChanged()
        tvGoodsCount.text = "共${CartManager.totalCount()}项商品"

        tvShippingMethod.text = mShippingMethod.label
        // Both labels show the same rounded total; commitOrder sends that rounded value too.
        tvPrice.text = "￥" + CartManager.totalPrice().round()
        tvTotalPrice.text = "合计：￥" + CartManager.totalPrice().round()
    }

    private fun setupGoodsRecyclerView() {
        val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.NOWRAP)
        rvGoods.layoutManager = layoutManager
        mAdapter = object : BaseQuickAdapter<String, SuperViewHolder>(R.layout.item_order_picture,
                mShowImageList) {
            override fun convert(helper: SuperViewHolder, item: String) {
                helper.setImage(R.id.iv_picture, item)
            }
        }
        rvGoods.adapter = mAdapter
        // A tap on the picture strip opens the goods list like a tap on its row
        rvGoods.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                llGoods.performClick()
            }
            return@setOnTouchListener false
        }
        llGoods.setOnClickListener {
            val goodsList = CartManager.validCartGoodsList()
            // Copies each item's remark into goodsRemark before the dialog is shown.
            goodsList.forEach { it.goodsRemark = it.remark }
            GoodsListDialog(this, goodsList).show()
        }
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_create_order
    }

    override fun loadStoreSuccess(data: StoreBean) {
        mStore = data
        updateContent()
    }

    override fun loadWarehouseInfoSuccess(data: Warehouse) {
        mWarehouse = data
        // Preselect the first delivery time slot with status 1
        deliveryTime = mWarehouse?.deliveryTimeList?.firstOrNull { it.timeStatus == 1 }
        // When no slot has status 1, deliveryTime stays null and commitOrder reopens the dialog
        // instead of submitting.
        updateContent()
    }

    // A null orderId is passed on as an empty string, and the cart is reloaded after the success
    // screen is opened.
    override fun createOrderSuccess(orderId: String?) {
        CreateOrderSuccessActivity.open(this, orderId ?: "")
        CartManager.reload(null)
    }

    private fun commitOrder() {
        // Yields the day to send for the current method, or returns early with a toast when a
        // choice is missing.
        val shippingDay = when (mShippingMethod) {
            DELIVERY -> {
                if (mWarehouse?.deliveryId == null) {
                    showToast("加载配送信息失败")
                    return
                }
                if (deliveryTime == null) {
                    // Shows the toast right away and reopens the shipping dialog 300 ms later.
                    Handler().postDelayed({ llShippingMethod.performClick() }, 300)
                    showToast("请选择配送时间")
                    return
                }
                deliveryDay
            }
            PICKUP -> {
                val day = pickUpDay
                if (day == null) {
                    Handler().postDelayed({ llShippingMethod.performClick() }, 300)
                    showToast("请选择取货时间")
                    return
                }
                day
            }
        }
        // Store info is needed for both methods, because the consignee fields are always sent.
        if (mStore == null) {
            showToast("获取收货信息失败")
            return
        }
        // deliveryTimeId sends whatever slot is held, even in pickup mode, where the preselected
        // slot may still be set; it sends an empty string only when no slot exists.
        mOrderPresenter.createOrder(
                postWay = mShippingMethod.value,
                money = CartManager.totalPrice().round().toDouble(),
                deliveryTimeId = deliveryTime?.timeId ?: "",
                postTime = shippingDay.date,
                remark = etNote.text.toString(),
                address = mStore!!.userAddress,
                consigneeName = mStore!!.userName,
                consigneeMobile = mStore!!.userPhone
        )
    }

    override fun onDestroy() {
        // Detaches both presenters before super.onDestroy, so their callbacks no longer reach this
        // view.
        mPresenter.detachView()
        mOrderPresenter.detachView()
        super.onDestroy()
    }

    private val mOrderPresenter = OrderPresenter()


    // Property initializers and init blocks run in declaration order, so this block must stay
    // below mOrderPresenter. If it sits above it, attachView is called while that field is still
    // null.
    init {
        mPresenter.attachView(this)
        mOrderPresenter.attachView(this)
    }
}
